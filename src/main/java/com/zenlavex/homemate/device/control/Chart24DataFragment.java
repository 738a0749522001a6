/*
 * Fragment showing one device's hourly sensor data for one data type as a horizontal, one-row
 * list, paged with arrow buttons and a "today" button. It first shows locally stored hours from
 * SensorHourDataManager, then asks SensorAverageModel for fresh averages, whose result replaces
 * the adapter's list. currentIndex marks the shown item, and updateNavButtons keeps the date label
 * and arrow states in step with it. A LoadingListener is told when the query starts and when its
 * result arrives, and onDestroy stops the query.
 */
package com.zenlavex.homemate.device.control;

import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.dao.SensorHourDataManager;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.SensorHourData;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.device.control.adapter.SensorHourAdapter;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.SensorAverageEvent;
import com.zenlavex.homemate.model.SensorAverageModel;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.HorizontalNoScrollListView;

import java.util.List;

public class Chart24DataFragment extends BaseFragment implements EventDataListener, SensorHourAdapter.EmptyStateListener {

    private HorizontalNoScrollListView recycleView;
    private TextView dateTextView;
    private TextView noDataTip;
    private ImageView leftImageView, rightImageView;

    private SensorHourAdapter adapter;
    private List<SensorHourData> dataList;
    private SensorHourDataManager dataLoader;
    private SensorAverageModel averageController;
    /**
     * Position of the item whose date is shown; with an empty list the right arrow sets it to -1,
     * which updateDateText treats as no date.
     */
    private int currentIndex;
    private View rootView;
    private int dataType;
    private LoadingListener loadingListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataLoader = new SensorHourDataManager();
        Bundle bundle = getArguments();
        device = (Device) bundle.getSerializable("device");
        // Falls back to type 5 when the arguments carry no "dataType".
        dataType = bundle.getInt("dataType", 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initViews and its listener wiring run only once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_char24data_setting, container, false);
            initViews();
        }
        removeRootView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before loadData starts the query, because onResultReturn writes
        // into it.
        setupRecyclerView();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        recycleView = (HorizontalNoScrollListView) rootView.findViewById(R.id.recycleView);
        dateTextView = (TextView) rootView.findViewById(R.id.dateTextView);
        leftImageView = (ImageView) rootView.findViewById(R.id.leftImageView);
        rightImageView = (ImageView) rootView.findViewById(R.id.rightImageView);
        noDataTip = (TextView) rootView.findViewById(R.id.noDataTip);

        leftImageView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
        TextView btnToday = (TextView) rootView.findViewById(R.id.btnToday);
        btnToday.setBackgroundDrawable(ThemeManager.getInstance().tint(getActivity().getResources().getDrawable(R.drawable.btn_today)));
        btnToday.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recycleView.setLayoutManager(staggeredGridLayoutManager);
        if (device != null) {
            // Without a device dataList stays null and the adapter is built with a null list.
            dataList = dataLoader.getSensorHourDataList(familyId, device.getDeviceId(), String.valueOf(dataType));
        }
        adapter = new SensorHourAdapter(getActivity(), dataList, dataType, this);
        recycleView.removeAllViews();
        recycleView.setAdapter(adapter);
        // Opens on the newest item, the last one in the list.
        if (adapter.getItemCount() > 0) {
            currentIndex = adapter.getItemCount() - 1;
            recycleView.scrollToPosition(currentIndex);
        }
        updateNavButtons();
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    @Override
    public void onClick(View v) {
        int count = adapter.getItemCount();
        switch (v.getId()) {
            case R.id.btnToday:
                // "Today" means the last item, or 0 when the list is empty.
                currentIndex = count > 0 ? count - 1 : 0;

                recycleView.scrollToPosition(currentIndex);
                updateNavButtons();
                break;
            case R.id.leftImageView:
                currentIndex = currentIndex - 1;
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                recycleView.scrollToPosition(currentIndex);
                updateNavButtons();
                break;
            case R.id.rightImageView:
                currentIndex = currentIndex + 1;
                // With 3 items and index 2, a right click gives 3, which is clamped back to 2.
                if (currentIndex >= count) {
                    currentIndex = count - 1;
                }
                recycleView.scrollToPosition(currentIndex);
                updateNavButtons();
                break;
            default:
                break;
        }
        // Click handling defined in BaseFragment still runs after the navigation cases.
        super.onClick(v);
    }


    private void updateNavButtons() {
        int count = adapter.getItemCount();
        updateDateText(currentIndex, null);
        // With 3 items: at index 0 only the right arrow is enabled, at index 2 only the left, at
        // index 1 both.
        if (count > 1) {
            if (currentIndex == 0) {
                leftImageView.setEnabled(false);
                rightImageView.setEnabled(true);
            } else if (currentIndex == count - 1) {
                leftImageView.setEnabled(true);
                rightImageView.setEnabled(false);
            } else {
                leftImageView.setEnabled(true);
                rightImageView.setEnabled(true);
            }
        } else {//第0和第1个ImageView都设置不可用
            leftImageView.setEnabled(false);
            rightImageView.setEnabled(false);
        }
    }

    private void loadData() {
        averageController = new SensorAverageModel(getActivity());
        averageController.setEventDataListener(this);
        if (device != null) {
            // The query is asynchronous; its result arrives through onResultReturn.
            averageController.querySensorAverage(device.getUid(), familyId, device.getDeviceId(), dataType);
        }
        // Loading is signalled only when a query was actually sent, and only if the listener was
        // set before onActivityCreated.
        if (loadingListener != null && device != null) {
            loadingListener.onLoading(true);
        }
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // Results arriving after the fragment is detached are ignored, so views are not touched
        // and the listener is not called.
        if (isAdded() && event instanceof SensorAverageEvent) {
            if (loadingListener != null) {
                loadingListener.onLoading(false);
            }
            // A result of 0 means success; any other value is shown as an error-code toast.
            if (event.getResult() == 0) {
                dataList = ((SensorAverageEvent) event).getDataList();
                adapter.setDataList(dataList);
                if (adapter.getItemCount() > 0) {
                    currentIndex = adapter.getItemCount() - 1;
                    recycleView.scrollToPosition(currentIndex);
                }
                updateNavButtons();
            } else {
                ToastUtil.showErrorCode(event.getResult());
            }
        }
    }

    @Override
    public void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            noDataTip.setVisibility(View.VISIBLE);
            recycleView.setVisibility(View.GONE);
        } else {
            noDataTip.setVisibility(View.GONE);
            recycleView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null dateText means the label is read from the adapter at index; otherwise the given text
     * is shown as is.
     */
    private void updateDateText(int index, String dateText) {
        int count = adapter.getItemCount();
        if (dateText == null) {
            dateTextView.setText(count > 0 && index >= 0 ? adapter.getDateText(index) : null);
        } else {
            dateTextView.setText(dateText);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (averageController != null) {
            // Stops the pending query so it does not report back after the fragment is gone.
            averageController.stopQuery();
        }
    }

    /**
     * Lets the host show progress: true when the query is sent, false when its result arrives.
     */
    public interface LoadingListener {
        void onLoading(boolean isLoading);
    }
}
