/*
 * Lets the user reorder the infrared key entries (KKIr) of one device by dragging them in a
 * two-column grid, then uploads the new order. onCreate reads the device from the intent and loads
 * its entries from KKIrDao into a KKIrSortAdapter. An ItemTouchHelper driven by RangeDragCallback
 * reports moves to onItemMove, which reorders kkIrs and updates the adapter. The right bar button
 * sends the adapter's sequence data for the "kkIr" table through SyscnDataRequest, and
 * onResultReturn reloads the entries and closes the screen.
 */
package com.zenlavex.homemate.device.manage.edit;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.dao.KKIrDao;
import com.zenlavex.homemate.device.control.BaseIrActivity;
import com.zenlavex.homemate.device.infrared.KKIrSortAdapter;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.SyscnDataRequest;
import com.zenlavex.homemate.scenelinkage.swipe.RangeDragCallback;
import com.zenlavex.homemate.scenelinkage.swipe.RecyclerItemTouchListener;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 排序红外按键
 */
public class SortBtnSequenceActivity extends BaseIrActivity implements EventDataListener, RangeDragCallback.ItemActionListener {

    private RecyclerView recyclerView;

    private KKIrSortAdapter adapter;
    private KKIrDao kkIrManager;
    private SyscnDataRequest sequenceSaver;

    /**
     * Entries in display order; onItemMove reorders this list in place and onRefresh replaces it
     * with a fresh query.
     */
    protected List<KKIr> kkIrs = new ArrayList<>();

    private ItemTouchHelper itemTouchHelper;
    private RangeDragCallback dragCallback;

    private Device irDevice;

    private String irDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_sequence);

        // The "device" extra is required: its id and uid are read without a null check.
        irDevice = (Device) getIntent().getSerializableExtra("device");
        irDeviceId = irDevice.getDeviceId();
        uid = irDevice.getUid();
        // Shows the edit tips, finds the list and sets the title bar texts.
        initViews();
        // The saver reports back to this activity's onResultReturn.
        sequenceSaver = new SyscnDataRequest();
        sequenceSaver.setEventDataListener(this);
        refreshIrButtons();
    }


    private void initViews() {
        showEditTips();

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);

        NavigationBar nbTitle = (NavigationBar) findViewById(R.id.nbTitle);
        if (nbTitle != null) {
            nbTitle.setLeftText(getResources().getString(R.string.cancel));
            nbTitle.setCenterTitleText(getResources().getString(R.string.sort_key));
            nbTitle.setRightText(getResources().getString(R.string.save));

        }

    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        // Only a refresh that loaded the kkIr table reloads the list, and only after
        // refreshIrButtons has created the DAO and the adapter.
        if (isLoadedTables(event, "kkIr")) {
            if (kkIrManager != null && !TextUtils.isEmpty(irDeviceId) && adapter != null) {
                kkIrs = kkIrManager.getKKIrByDeviceId(irDeviceId);
                adapter.setData(kkIrs);
            }
        }
    }

    private void refreshIrButtons() {
        kkIrManager = KKIrDao.getInstance();
        kkIrs = kkIrManager.getKKIrByDeviceId(irDeviceId);
        adapter = new KKIrSortAdapter(SortBtnSequenceActivity.this, kkIrs);
        dragCallback = new RangeDragCallback(this);
        // Attaching the helper lets RangeDragCallback handle moves; drags are also started by hand
        // from the touch listener below.
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 2));
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView) {
            @Override
            public void onItemTouch(RecyclerView.ViewHolder vh, View v) {
                int position = vh.getAdapterPosition();
                // getAdapterPosition gives -1 when the holder has no position. Touches outside the
                // inclusive range from getRangeStart to getRangeEnd are ignored, so only items in
                // that range can be dragged.
                if (position > ListView.INVALID_POSITION) {
                    if (position < dragCallback.getRangeStart() || position > dragCallback.getRangeEnd()) {
                        return;
                    }
                    itemTouchHelper.startDrag(vh);
                }
            }
        });

    }

    @Override
    public void onBarRightClick(View v) {
        saveSequence();
    }

    /**
     * Nothing is sent when the adapter is missing or returns no sequence data.
     */
    private void saveSequence() {
        if (adapter != null) {
            ArrayList<HashMap<String, String>> data = adapter.getSequenceData();
            if (data != null) {
                sequenceSaver.uploadSyscnData(userName, "kkIr", data);
            }
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the dragged item one step at a time. Moving from 1 to 3 swaps 1
        // with 2, then 2 with 3, so the item lands at 3 and the former items 2 and 3 move up to 1
        // and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(kkIrs, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(kkIrs, i, i - 1);
            }
        }

        // The RecyclerView is told of the move before updateSequence is called on the adapter.
        adapter.notifyItemMoved(fromPosition, toPosition);
        adapter.updateSequence();
    }

    @Override
    public void onItemSwiped(int adapterPosition) {

    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // The result code is not checked: the list is reloaded from the DAO and the screen closes
        // after any reply.
        List<KKIr> temp = kkIrManager.getKKIrByDeviceId(irDeviceId);
        if (adapter != null) {
            adapter.setData(temp);
        }
        finish();

    }
}
