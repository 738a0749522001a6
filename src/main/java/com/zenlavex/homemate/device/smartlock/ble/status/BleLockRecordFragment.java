/*
 * Lists one type of a lock's records, taking them from StatusRecordDao. onResume shows the stored
 * records at once, then asks the server for newer ones. When that request answers, the list is
 * read again from the DAO rather than from the callback's own list. refreshData triggers the same
 * reread, and onDestroy cancels the request.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.device.smartlock.LockRecordAdapter;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.StatusRecordRequest;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * One tab of a Bluetooth lock's records ("device"; "type" 0 all, 1 abnormal): the stored ones,
 * refreshed from the server when shown.
 */
public class BleLockRecordFragment extends BaseFragment {
    /**
     * Read from the "type" argument and passed both to the server request and to the DAO query.
     */
    private int recordType;
    private ListView recordList;
    private View emptyView;
    private LockRecordAdapter adapter;
    private StatusRecordRequest recordRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_ble_lock_record, container, false);
        // The arguments must carry a "device"; the inherited device field is set from it before
        // onResume uses it.
        device = (Device) getArguments().getSerializable("device");
        recordType = getArguments().getInt("type");
        recordList = (ListView) layout.findViewById(R.id.listView);
        emptyView = layout.findViewById(R.id.emptyView);
        recordRequest = new StatusRecordRequest(mAppContext) {
            @Override
            public void onStatusRecordResult(int result, List<StatusRecord> statusRecords, int minSequence) {
                showRecords();
            }
        };
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        showRecords();
        // Passes the newest stored record's sequence, or -1 when nothing is stored yet.
        StatusRecord latest = StatusRecordDao.getInstance().getLatestRecord(familyId, device);
        recordRequest.startRequestWithFlag(device.getUid(), familyId, userName, device.getDeviceId(), -1,
                latest == null ? -1 : latest.getSequence(), 20, recordType);
    }

    @Override
    public void refreshData(ViewEvent event) {
        super.refreshData(event);
        showRecords();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the request from calling back after the fragment is destroyed.
        recordRequest.cancel();
    }

    private void showRecords() {
        // Callbacks can arrive while the fragment is detached, when getActivity would be null.
        if (!isAdded()) {
            return;
        }
        LinkedHashMap<String, List<StatusRecord>> records = StatusRecordDao.getInstance()
                .getRecordMapByType(familyId, device.getDeviceId(), recordType);
        // The adapter is created on the first call; later calls hand it the new map and redraw.
        if (adapter == null) {
            adapter = new LockRecordAdapter(records, getActivity(), device.getDeviceId());
            recordList.setAdapter(adapter);
        } else {
            adapter.setRecords(records);
            adapter.notifyDataSetChanged();
        }
        // The empty view shows only when the map has no dates.
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
