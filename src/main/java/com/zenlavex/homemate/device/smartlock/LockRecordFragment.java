/*
 * Shows one lock's status records in a pinned-section pull list, filled from the local
 * StatusRecordDao as a keyed map of record lists. A pull-down calls loadLatest, which asks the
 * server for records newer than the newest local sequence. A footer click calls loadMore, which
 * asks for older records between the previous sequence and the local gap sequence. Both use the
 * single StatusRecordRequest made in initRecordRequest, so the result handler reads loadingMore to
 * tell which kind of answer arrived, sets the list mask state, and then rebuilds the list from the
 * database. onResume reloads the device, sets deviceId, redraws from local data and puts the mask
 * in its refreshing state.
 */
package com.zenlavex.homemate.device.smartlock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.model.StatusRecordRequest;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.PinnedSectionListView;
import com.zenlavex.homemate.view.custom.pulltorefresh.ErrorMaskView;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullRefreshView;

import java.util.LinkedHashMap;
import java.util.List;

public class LockRecordFragment extends BaseFragment {
    private RelativeLayout listContainer;
    private PullListMaskController maskController;
    private PinnedSectionListView recordList;
    private LockRecordAdapter recordAdapter;
    private LockRecordCallback callback;
    /**
     * Read from the "type" argument and passed to every DAO query and server request, so the list
     * is filtered to this record type.
     */
    private int recordType;
    private StatusRecordDao recordManager;
    private View emptyView;
    /**
     * Set only in onResume from the reloaded device, so the DAO queries in loadMore and
     * refreshRecords see null until onResume has run.
     */
    private String deviceId;
    private StatusRecordRequest recordRequest;
    /**
     * Set to true by loadMore and back to false by loadLatest. The shared result handler uses it
     * to treat an answer as a page of older records or as the newest records.
     */
    private boolean loadingMore = false;
    private boolean autoLoad = true;
    /**
     * The map last read by refreshRecords and handed to the adapter; being a LinkedHashMap, it
     * keeps the DAO's key order for the sections.
     */
    private LinkedHashMap<String, List<StatusRecord>> recordMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, device and recordType are left untouched.
        Bundle bundle = getArguments();
        if (bundle != null) {
            device = (Device) bundle.getSerializable("device");
            recordType = bundle.getInt("type");
        }
    }

    /**
     * The callback is told every time refreshRecords rebuilds the map, before the adapter is
     * updated.
     */
    public void setCallback(LockRecordCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_lock_record, container, false);
        // Views must exist before initListeners attaches to recordList. initRecordRequest creates
        // the request object that loadLatest and loadMore depend on.
        initViews(layout);
        initListeners();
        initRecordRequest();
        return layout;
    }

    private void initViews(View layout) {
        emptyView = layout.findViewById(R.id.emptyView);
        listContainer = (RelativeLayout) layout.findViewById(R.id.list_rl);

        recordList = (PinnedSectionListView) layout.findViewById(R.id.listView);
        ErrorMaskView mask = (ErrorMaskView) layout.findViewById(R.id.maskView);
        maskController = new PullListMaskController(recordList, mask);

        recordManager = StatusRecordDao.getInstance();
    }

    private void initListeners() {
        recordList.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // With no network, or no device, the mask is set to refresh-failed so the
                // pull-down state ends instead of waiting for an answer.
                if (NetUtils.isNetworkAvailable(ViHomeProApp.getGlobalContext())) {
                    if (device == null) {
                        DebugLog.getCommAlt().warn("device is null.");
                        maskController.showViewStatus(PullListMaskController.ListViewState.LIST_REFRESH_FAIL);
                        return;
                    }
                    loadLatest();
                } else {
                    DebugLog.getCommAlt().warn("network error.");
                    maskController.showViewStatus(PullListMaskController.ListViewState.LIST_REFRESH_FAIL);
                }
            }
        });
        recordList.setOnClickFootViewListener(new PullRefreshView.OnClickFootViewListener() {

            @Override
            public void onClickFootView() {
                loadMore();
            }
        });
    }

    /**
     * If formSequence is 120 and the gap sequence is 80, a request for up to 20 records is sent
     * with those two bounds. If formSequence is 80 or lower, nothing lies between them and the
     * footer shows no more.
     */
    public void loadMore() {
        // Set before any branch, so the next result is handled as an older page even when no
        // request goes out here.
        loadingMore = true;
        if (device != null) {
            int formSequence = recordManager.findPreviousSequence(familyId, deviceId, recordType);
            int localRecordSequence = recordManager.getGapSequence(familyId, deviceId);
            DebugLog.getComm().debug("PullRefreshView.OnClickFootViewListener：onClickFootView()：加载更多的数据,form sequence=" + formSequence + ", localRecordSequence = " + localRecordSequence);
            if (formSequence > localRecordSequence) {
                recordRequest.startRequestWithFlag(device.getUid(), familyId, userName, device.getDeviceId(), formSequence, localRecordSequence, 20, recordType);
            } else {
                maskController.showViewStatus(PullListMaskController.ListViewState.LIST_NO_MORE);
            }
        } else {
            DebugLog.getCommAlt().warn("device is null.");
            maskController.showViewStatus(PullListMaskController.ListViewState.LIST_NO_MORE);
        }
    }

    /**
     * 加载最新的记录,先获取本地的最新纪录
     */
    public void loadLatest() {
        // Assumes device is non-null; the refresh listener checks this before calling. With no
        // local record, -1 is sent as both bounds.
        loadingMore = false;
        StatusRecord statusRecord = recordManager.getLatestRecord(familyId, device);
        DebugLog.getCommAlt().debug("Load latest data. statusRecord = " + statusRecord);
        int sequence = -1;
        if (statusRecord != null) {
            sequence = statusRecord.getSequence();
        }
        DebugLog.getDeviceLogger().info("Load latest data sequence:" + sequence);
        recordRequest.startRequestWithFlag(device.getUid(), familyId, userName, device.getDeviceId(), -1, sequence, 20, recordType);
    }

    private void initRecordRequest() {
        recordRequest = new StatusRecordRequest(mAppContext) {
            @Override
            public void onStatusRecordResult(int result, List<StatusRecord> statusRecords, int recordCount) {
                DebugLog.getComm().debug("StatusRecordRequest--onStatusRecordRequestResult():result=" + result + "," + recordCount);
                // Result 0 is success; any other code ends the matching loading state and is shown
                // as an error toast.
                if (result == 0) {
                    // Newest-records answer. The mask first shows "has more". A page of 1 to 19
                    // records whose last sequence is below 20 switches it to no more (for example,
                    // 5 records ending at sequence 4). An empty page falls through to loadMore,
                    // which sets loadingMore, so the following answer is handled as an older page.
                    if (!loadingMore && statusRecords != null) {
                        maskController.showViewStatus(PullListMaskController.ListViewState.LIST_REFRESH_MORE_COMPLETE);
                        maskController.showViewStatus(PullListMaskController.ListViewState.PULL_DOWN_LIST_HAS_MORE);
                        int size = statusRecords.size();
                        if (size > 0 && size < 20) {
                            if (statusRecords.get(size - 1).getSequence() < 20) {
                                maskController.showViewStatus(PullListMaskController.ListViewState.LIST_NO_MORE);
                            }
                        } else if (size == 0) {
                            DebugLog.getDeviceLogger().info("没有获取到最新记录，查找是否有之前记录");
                            loadMore();
                        }
                    } else if (loadingMore && (statusRecords == null || statusRecords.size() < 20)) {
                        maskController.showViewStatus(PullListMaskController.ListViewState.LIST_NO_MORE);
                    } else if (loadingMore && statusRecords.size() == 20) {
                        maskController.showViewStatus(PullListMaskController.ListViewState.PULL_DOWN_LIST_HAS_MORE);
                    }
                } else {
                    if (!loadingMore) {
                        maskController.showViewStatus(PullListMaskController.ListViewState.LIST_REFRESH_COMPLETE);
                    } else {
                        maskController.showViewStatus(PullListMaskController.ListViewState.LIST_REFRESH_MORE_COMPLETE);
                    }
                    ToastUtil.showErrorCode(result);
                }

                // The list is rebuilt from the database only when the answer carried records. A
                // null or empty answer leaves the current rows in place.
                if (!CollectionUtil.isEmpty(statusRecords)) {
                    refreshRecords();
                }
            }
        };
    }

    /**
     * 刷新记录
     */
    public synchronized void refreshRecords() {
        if (device != null) {
            recordMap = recordManager.getRecordMapByType(familyId, deviceId, recordType);
            // 回调通知记录已刷新
            if (callback != null) {
                callback.onRecordsUpdated();
            }
            if (recordAdapter == null) {
                // The host activity must be a BaseControlActivity, or this cast throws.
                recordAdapter = new LockRecordAdapter(recordMap, (BaseControlActivity) getActivity(), deviceId);
                recordList.setAdapter(recordAdapter);
            } else {
                recordAdapter.setRecords(recordMap);
                recordAdapter.notifyDataSetChanged();
            }
            // An empty map shows emptyView in place of the list container.
            if (CollectionUtil.isEmpty(recordMap)) {
                emptyView.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            // Re-reads the device by id to pick up stored changes. If it no longer exists, the
            // host activity is finished.
            device = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
        }
        if (device != null) {
            deviceId = device.getDeviceId();
            refreshRecords();
            maskController.showViewStatus(PullListMaskController.ListViewState.LIST_REFRESHING_AND_REFRESH);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared request when the fragment is destroyed.
        if (recordRequest != null) {
            recordRequest.cancel();
        }
    }
}
