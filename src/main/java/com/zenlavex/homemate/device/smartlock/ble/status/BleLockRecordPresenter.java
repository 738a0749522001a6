/*
 * Drives a smart lock's record screen: it pages lock status records from the server through one
 * StatusRecordRequest, reads records straight from the lock over Bluetooth, and always renders the
 * view from the records cached in StatusRecordDao. bindDevice must run before any loading call,
 * since it sets the device and family id and creates recordLoader and gatewayRequest, which the
 * loading methods use without null checks. The loadingMore flag is shared between
 * loadLatestRecords, loadMoreRecords and the request callback, and it decides which list states
 * the callback emits. Property reports and load notifications for this lock trigger a reload,
 * while gateway status results and OO reports only re-render the cache. releaseResources
 * unregisters the listeners and stops the work.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.ble.frame.BleAdapterHelper;
import com.zenlavex.homemate.ble.record.BleRecordFetcher;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.load.LoadObserver;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.device.smartlock.ble.firmware.SmartLockOtaManager;
import com.zenlavex.homemate.device.smartlock.helper.BleConnectHelper;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.OOReportEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.OoReportManager;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.StatusRecordRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareVersionQuery;
import com.zenlavex.homemate.model.gateway.GatewayOnlineStatusRequest;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.pulltorefresh.PullListMaskController;

import java.util.List;
import java.util.Map;

/**
 * 智能门锁记录P层
 * 负责历史记录的分页加载、最新记录的加载以及通过蓝牙读取门锁记录
 */
public class BleLockRecordPresenter implements PropertyReportListener, BleRecordFetcher.FetchListener, LoadObserver.LoadListener,OoReportManager.OoReportListener {
    /**
     * Page size passed to both the latest-page and the load-more requests; it is public, static
     * and not final.
     */
    public static int PAGE_SIZE = 20;
    private Context context;
    /**
     * The activity is kept only for the Bluetooth connect call; everything else uses the
     * application context.
     */
    private Activity activity;
    //为true时不按记录类型过滤
    private boolean latestOnly = false;
    //记录类型
    private int recordType;
    //网关在线状态的获取
    private GatewayOnlineStatusRequest gatewayRequest;
    //当前锁的历史记录加载
    private StatusRecordRequest recordLoader;
    //当前家庭id
    private String familyId;
    private Device device;
    //蓝牙锁的蓝牙历史记录
    private BleRecordFetcher bleRecordReader;
    //蓝牙锁连接
    private BleConnectHelper bleLockManager;
    //历史记录回调的结果
    private BleLockRecordContract.RecordView view;
    //固件升级结果回调
    private BleLockRecordContract.RecordListener listener;
    //是否正在加载更多历史记录,用来区分下拉刷新和加载更多历史记录
    private boolean loadingMore;
    //蓝牙锁固件升级
    private FirmwareVersionQuery firmwareUpgrader;

    /**
     * Only stores references; no loading or registration happens until bindDevice.
     */
    public BleLockRecordPresenter(Activity activity, BleLockRecordContract.RecordView view) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = view;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    /**
     * Each call registers this presenter again with PropertyReportManager and LoadObserver;
     * releaseResources removes it from both. familyId is read once here, so a later family switch
     * is not seen by the record queries.
     */
    public void bindDevice(Device device) {
        this.device = device;
        familyId = FamilyManager.getCurrentFamilyId();
        initRecordLoader();
        PropertyReportManager.getInstance(context).registerNewPropertyReportListener(this);
        LoadObserver.getInstance(context).addListener(this);

        if (gatewayRequest == null) {
            // Anonymous subclass created once; on result 0 it re-renders the cache, and any other
            // result is handled only by super.
            gatewayRequest = new GatewayOnlineStatusRequest() {
                @Override
                protected void onOnlineStatusResult(int result, Map<String, Integer> onlineStatusMap) {
                    super.onOnlineStatusResult(result, onlineStatusMap);
                    if (result == 0) {
                        //加载完在线离线状态后,刷新ui
                        refreshRecordView();
                    }
                }
            };
        }
    }

    public void setListener(BleLockRecordContract.RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Created only once, so the callback reads loadingMore as it is when the response arrives, not
     * as it was when the request was sent.
     */
    private void initRecordLoader() {
        if (recordLoader == null) {
            recordLoader = new StatusRecordRequest(context) {
                @Override
                public void onStatusRecordResult(int result, List<StatusRecord> statusRecords, int typeRecordCount) {
                    if (result == 0) {
                        if (!loadingMore && statusRecords != null) {
                            view.onListViewStateChanged(PullListMaskController.ListViewState.LIST_REFRESH_MORE_COMPLETE);
                            view.onListViewStateChanged(PullListMaskController.ListViewState.PULL_DOWN_LIST_HAS_MORE);
                            //最后一页不足20条数据
                            int recordSize = statusRecords.size();
                            // A short refresh page whose last record has a sequence under 20 is
                            // taken to mean no older records remain. For example, 12 records whose
                            // last sequence is 8 give LIST_NO_MORE, while a last sequence of 35
                            // keeps the HAS_MORE state set just above.
                            if (recordSize > 0 && recordSize < 20) {
                                int tmpSequence = statusRecords.get(recordSize - 1).getSequence();
                                if (tmpSequence < 20) {
                                    view.onListViewStateChanged(PullListMaskController.ListViewState.LIST_NO_MORE);
                                }
                            } else if (recordSize == 0) {
                                // An empty refresh falls through to loadMoreRecords, which sets
                                // loadingMore to true, so the next callback takes the load-more
                                // branch.
                                DebugLog.getTraceLog().verbose("没有获取到最新记录，查找是否有之前记录");
                                loadMoreRecords();
                            }
                        } else if (loadingMore) {
                            // Load-more path: fewer than 20 records means the end was reached; exactly
                            // 20 means more may follow.
                            //没有更多记录
                            if (statusRecords.size() < 20) {
                                view.onListViewStateChanged(PullListMaskController.ListViewState.LIST_NO_MORE);
                            } else if (statusRecords.size() == 20) {
                                view.onListViewStateChanged(PullListMaskController.ListViewState.PULL_DOWN_LIST_HAS_MORE);
                            }
                        }
                        // The view is fed from StatusRecordDao rather than from statusRecords, so
                        // it shows whatever the cache holds; latestOnly passes -1 instead of 7 as
                        // the limit argument.
                        view.onRecordsLoaded(StatusRecordDao.getInstance().getLimitedRecordMap(familyId, device, latestOnly ? -1 : 7, recordType));
                    } else {
                        if (!loadingMore) {
                            // On failure, the refresh spinner or the load-more spinner is closed,
                            // depending on which request mode is set.
                            view.onListViewStateChanged(PullListMaskController.ListViewState.LIST_REFRESH_COMPLETE);
                        } else {
                            view.onListViewStateChanged(PullListMaskController.ListViewState.LIST_REFRESH_MORE_COMPLETE);
                        }

                        // Only result codes 30 and 26 also start a global DataLoader reload; every
                        // failure is still reported to the view and toasted.
                        if (result == 30 || result == 26) {
                            DataLoader.getInstance(context).load();
                        }
                        view.onReadRecordsResult(result, loadingMore);
                        ToastUtil.showErrorCode(result);

                    }
                }
            };
        }
    }

    public void syncGatewayRecords() {
        // Uses the family id current at call time, which can differ from the familyId captured in
        // bindDevice.
        gatewayRequest.requestOnlineStatus(FamilyManager.getCurrentFamilyId());
    }

    /**
     * 根据蓝牙状态读取该锁的记录
     */
    public void readLockRecords() {
        // Guards in order: OTA upgrade in progress, no device or a lock bound to a hub, non-admin
        // user, no BLE support, adapter off. A failing guard only logs, and the caller gets no
        // callback.
        if (SmartLockOtaManager.getInstance().queryUpgrading()) {
            DebugLog.getCommAlt().warn("ota uploading...");
        } else if (device == null || DeviceCapabilities.isGatewayUid(context, device.getUid())) {
            DebugLog.getCommAlt().debug("mDevice:" + device + ",or lock bound to a hub.");
        } else {
            if (!FamilyManager.isCurrentFamilyAdmin()) {
                DebugLog.getCommAlt().warn("Not admin user,can not read lock record.");
            } else {
                BleAdapterHelper bleAdapterHelper = new BleAdapterHelper();
                if (!bleAdapterHelper.isBleSupported()) {
                    //手机不支持蓝牙，或android版本低于4.3
                    DebugLog.getCommAlt().warn("Phone not support bluetooth or android sdk less 18");
                } else {
                    // The reader is built once, bound to the device set at that moment, and this
                    // presenter receives its fetch callbacks.
                    if (bleRecordReader == null) {
                        bleRecordReader = new BleRecordFetcher(context, device);
                        bleRecordReader.setListener(this);
                    }

                    if (bleAdapterHelper.isBluetoothEnabled()) {
                        //蓝牙开关是打开状态
                        //检查该地址蓝牙设备是否已连接
                        boolean isConnected = UartManager.getInstance().isConnected(device.getBlueExtAddr());
                        // If the lock is already connected, reading starts at once. Otherwise a
                        // connect is issued, and reading then depends on the onReady callback set
                        // in initBleLockManager.
                        if (isConnected) {
                            bleRecordReader.start();
                        } else {
                            //未连接到此锁，则尝试连接
                            initBleLockManager();
                            bleLockManager.connect(activity, device.getBlueExtAddr(), null);
                            DebugLog.getCommAlt().warn("App not connected ble lock.");
                        }
                    } else {
                        //未打开蓝牙开关
                        DebugLog.getCommAlt().warn("Bluetooth off.");
                    }
                }
            }
        }
    }

    /**
     * 初始化蓝牙锁连接,连接上后读取记录
     */
    private void initBleLockManager() {
        // Uses the shared BleConnectHelper instance and sets its listener only once. Every
        // callback except onReady just logs.
        if (bleLockManager == null) {
            bleLockManager = BleConnectHelper.getInstance();
            bleLockManager.setScanStateListener(new BleConnectHelper.ScanStateListener() {

                @Override
                public void onUnsupported() {
                    DebugLog.getCommAlt().warn("");
                }

                @Override
                public void onScanRequired() {
                    DebugLog.getCommAlt().warn("");
                }

                @Override
                public void onScanFailed() {
                    DebugLog.getCommAlt().warn("");
                }

                @Override
                public void onDenied() {
                    DebugLog.getCommAlt().info("");
                }

                @Override
                public void onLocationOff() {
                    DebugLog.getCommAlt().warn("");
                }

                @Override
                public void onConnectInterrupt() {
                    DebugLog.getCommAlt().warn("");
                }

                @Override
                public void onConnectError() {
                    DebugLog.getCommAlt().warn("");
                }

                @Override
                public void onUnavailable() {
                    DebugLog.getCommAlt().warn("");
                }

                @Override
                public void onConnectFail() {
                    DebugLog.getCommAlt().warn("");
                }

                @Override
                public void onFinished() {
                    DebugLog.getCommAlt().warn("");
                }

                @Override
                public void onReady() {
                    DebugLog.getCommAlt().info("");
                    // The OTA state is checked again because an upgrade may have started between
                    // the connect and this callback. Via readLockRecords, the reader already
                    // exists here, since it is created before initBleLockManager is called.
                    if (SmartLockOtaManager.getInstance().queryUpgrading()) {
                        DebugLog.getCommAlt().warn("ota uploading...");
                    } else if (bleRecordReader != null) {
                        bleRecordReader.start();
                    }
                }
            });
        }
    }

    /**
     * 加载最新的历史记录,等同于下拉刷新
     */
    public void loadLatestRecords() {
        // The flag is cleared before the device check, so a failed call still leaves refresh mode
        // set.
        loadingMore = false;
        if (device != null) {
            StatusRecord statusRecord = StatusRecordDao.getInstance().getLatestRecord(familyId, device);
            DebugLog.getCommAlt().debug("Load latest data. statusRecord = " + statusRecord);
            // The start argument is -1, and the newest cached sequence is passed as the local
            // bound. The bound is -1 when nothing is cached yet; for example, a newest cached
            // record with sequence 57 passes 57.
            int localRecordSequence = -1;
            if (statusRecord != null) {
                localRecordSequence = statusRecord.getSequence();
            }
            DebugLog.getTraceLog().verbose("Load latest data sequence:" + localRecordSequence);
            recordLoader.startRequestWithFlag(device.getUid(), familyId, UserPrefs.getLastLoginUserName(context), device.getDeviceId(), -1, localRecordSequence, PAGE_SIZE,recordType);
        } else {
            DebugLog.getCommAlt().warn("device is null");
        }
    }

    /**
     * 加载之前的历史记录,等同于上拉加载
     */
    public void loadMoreRecords() {
        loadingMore = true;
        if (device != null) {
            // formSequence is where the next older page starts, and localRecordSequence is the gap
            // bound already held locally.
            int formSequence = StatusRecordDao.getInstance().findPreviousSequence(familyId, device.getDeviceId(),recordType);
            int localRecordSequence = StatusRecordDao.getInstance().getGapSequence(familyId, device.getDeviceId());
            DebugLog.getCommAlt().debug("Load more data form sequence=" + formSequence + ",localRecordSequence=" + localRecordSequence);
            // A request is sent only while there is a range to fetch. For example, from 40 and
            // bound 20 sends a request, while from 15 and bound 20 shows LIST_NO_MORE without any
            // network call.
            if (formSequence > localRecordSequence) {
                recordLoader.startRequestWithFlag(device.getUid(), familyId, UserPrefs.getLastLoginUserName(context), device.getDeviceId(), formSequence, localRecordSequence, PAGE_SIZE,recordType);
            } else {
                view.onListViewStateChanged(PullListMaskController.ListViewState.LIST_NO_MORE);
            }
        } else {
            DebugLog.getCommAlt().warn("device is null");
            view.onListViewStateChanged(PullListMaskController.ListViewState.LIST_NO_MORE);
        }
    }

    @Override
    public void onQueryFailed(int result) {
        DebugLog.getCommAlt().warn("result:" + result);
    }

    @Override
    public void onUploadFailed(int result) {
        DebugLog.getCommAlt().debug("result:" + result);
    }

    @Override
    public void onNewPropertyReport(Device device, DeviceStatus deviceStatus, PayloadData payloadData) {
        // Matches by deviceId only; any report for this lock reloads the latest page from the
        // server.
        if (this.device != null && StringUtil.isEqual(this.device.getDeviceId(), device.getDeviceId())) {
            loadLatestRecords();
        }
    }

    @Override
    public void onOoReport(OOReportEvent event) {
        // Matches by uid or deviceId and only re-renders from the cache, without a request.
        if (device != null && (StringUtil.isEqual(event.getUid(), device.getUid()) || StringUtil.isEqual(event.getDeviceId(), device.getDeviceId()))) {
            refreshRecordView();
        }
    }

    private void refreshRecordView() {
        if (view != null) {
            // Same cache query as the request callback, so manual refreshes and loaded pages
            // render identically.
            view.onRecordsLoaded(StatusRecordDao.getInstance().getLimitedRecordMap(familyId, device, latestOnly ? -1 : 7, recordType));
        }
    }

    public void checkFirmwareUpgrade() {
        if (SmartLockOtaManager.getInstance().queryUpgrading()) {
            DebugLog.getTraceLog().info("当前正在升级，不弹升级框");
        } else {
            // The query object and its listener are created once. The isUpgraded flag is ignored,
            // and only size and the list reach the listener, if one is set.
            if (firmwareUpgrader == null) {
                firmwareUpgrader = new FirmwareVersionQuery();
                firmwareUpgrader.setOnQueryListener(new FirmwareVersionQuery.OnQueryListener() {
                    @Override
                    public void onQueryResult(BaseEvent event, boolean isUpgraded, int size, List<FirmwareUpGrateInfo> firmwareUpGrateInfos) {
                        if (listener != null) {
                            listener.onQueryFirmwareVersion(size, firmwareUpGrateInfos);
                        }
                    }
                });
            }
            // Needs a bound device, because device is dereferenced here without a check.
            firmwareUpgrader.query(false, "", device.getDeviceId(), PhoneInfo.getLanguage(context), null);
        }
    }

    @Override
    public void onLoad(LoadTarget loadTarget) {
        DebugLog.getCommAlt().debug(loadTarget);
        // Reloads only when the statusRecord table changed for this lock's uid, and the target
        // either names no device or names this one.
        if (loadTarget != null && device != null) {
            if (StringUtil.isEqual(loadTarget.uid, device.getUid())) {
                boolean isNeedRefresh = false;
                if ("statusRecord".equals(loadTarget.tableName)) {
                    if (TextUtils.isEmpty(loadTarget.deviceId) || StringUtil.isEqual(loadTarget.deviceId, device.getDeviceId())) {
                        isNeedRefresh = true;
                    }
                }
                if (isNeedRefresh) {
                    loadLatestRecords();
                }
            }
        }
    }

    /**
     * Listeners and both requests are stopped. The Bluetooth reader is left running while an OTA
     * upgrade is in progress, and the connection helper is released whenever it was created.
     */
    public void releaseResources() {
        PropertyReportManager.getInstance(context).unregisterNewPropertyReportListener(this);
        LoadObserver.getInstance(context).removeListener(this);
        BaseRequest.stopRequests(gatewayRequest, recordLoader);
        if (!SmartLockOtaManager.getInstance().queryUpgrading() && bleRecordReader != null) {
            bleRecordReader.stop();
        }
        if (bleLockManager != null) {
            bleLockManager.release();
        }
    }

    public void setLatestOnly(boolean latestOnly) {
        // Takes effect on the next render, whether from a callback or from refreshRecordView.
        this.latestOnly = latestOnly;
    }
}
