/*
 * Drives the lock status screen. It reads the device, its status row and its stored records from
 * local DAOs, runs them through a LockSafetyChecker and pushes one result to the StatusView. start
 * must run first, because it sets the device, familyId and the checker and builds the gateway and
 * record requests that later methods use; release undoes its registrations and stops pending
 * results. Property reports, statusRecord load notices, OO reports and successful gateway or
 * record requests all lead back to refreshStatus, and new data also leads to loadLatestRecord.
 * When isGatewayUid is false for the uid, readLockRecords instead pulls records over BLE,
 * connecting first when the link is down.
 */
package com.zenlavex.homemate.device.smartlock.ble.status;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.load.LoadObserver;
import com.zenlavex.homemate.core.load.LoadTarget;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.ble.frame.BleAdapterHelper;
import com.zenlavex.homemate.ble.frame.BleDeviceUtils;
import com.zenlavex.homemate.ble.record.BleRecordFetcher;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.device.smartlock.helper.BleConnectHelper;
import com.zenlavex.homemate.device.smartlock.ble.firmware.SmartLockOtaManager;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.OOReportEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.OoReportManager;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.StatusRecordRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;
import com.zenlavex.homemate.model.gateway.GatewayOnlineStatusRequest;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareVersionQuery;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.BuildUtils;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * Manager of device status.
 */
public class BleLockStatusPresenter implements PropertyReportListener, BleRecordFetcher.FetchListener,
        LoadObserver.LoadListener, OoReportManager.OoReportListener {
    /**
     * Page size passed to every record request in loadLatestRecord; being static, a change applies
     * to all presenters at once.
     */
    public static int recordCount = 20;
    private Context context;
    private BaseActivity activity;
    private BleLockStatusContract.StatusView view;
    private LockSafetyChecker problemChecker;
    private BleConnectHelper bleLockManager;
    private BleRecordFetcher recordReader;
    private Device device;
    private BleLockStatusContract.RecordListener statusListener;
    private StatusRecordRequest statusLoader;
    private GatewayOnlineStatusRequest gatewayRequest;
    private FirmwareVersionQuery firmwareUpgrader;
    private String familyId;
    private boolean loaded = false;

    /**
     * The application context serves DAOs and singletons, while the activity itself is kept for
     * the BLE connect call in readLockRecords.
     */
    public BleLockStatusPresenter(BaseActivity activity, BleLockStatusContract.StatusView view) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.view = view;
    }

    /**
     * The order matters here: familyId must be set before showRecords, and problemChecker before
     * refreshStatus, because both use them at once.
     */
    public void start(Device device) {
        this.device = device;
        this.familyId = FamilyManager.getCurrentFamilyId();
        problemChecker = new LockSafetyChecker(context, device);
        showRecords();
        refreshStatus();
        initRecordLoader();
        PropertyReportManager.getInstance(context).registerNewPropertyReportListener(this);
        LoadObserver.getInstance(context).addListener(this);
        // The gateway request is built only on the first start; a result of 0 re-runs
        // refreshStatus so the view picks up fresh online flags.
        if (gatewayRequest == null) {
            gatewayRequest = new GatewayOnlineStatusRequest() {
                @Override
                protected void onOnlineStatusResult(int result, Map<String, Integer> uidOnlineMap) {
                    super.onOnlineStatusResult(result, uidOnlineMap);
                    if (result == 0) {
                        refreshStatus();
                    }
                }
            };
        }
    }

    /**
     * Re-reads the device from DeviceDao, keeping the old object if the row is gone, then shows
     * exactly one state. For a gateway uid the first record problem wins, then a status problem,
     * then the plain status; any other uid shows hub offline. Example: if getRecordProblems
     * returns [type 10, type 5], only type 10 is shown and the status row is not checked.
     */
    public void refreshStatus() {
        if (device != null) {
            Device localDevice = DeviceDao.getInstance().getDeviceById(device.getDeviceId());
            if (localDevice == null) {
                DebugLog.getInstance().error("Could not found device by " + device.getDeviceId());
            } else {
                device = localDevice;
            }
            // The checker must get the refreshed device, since its queries use its id, uid, ext
            // address and create time.
            problemChecker.setDevice(device);
            if (DeviceCapabilities.isGatewayUid(context, device.getUid())) {
                List<LockSafetyProblem> lockSafetyProblems = problemChecker.getRecordProblems();
                if (CollectionUtil.isNotEmpty(lockSafetyProblems)) {
                    view.showSafetyProblem(lockSafetyProblems.get(0));
                    updateConnectionState();
                } else {
                    // A missing status row is replaced by an empty one carrying the id and uid, so
                    // the checker and view never receive null.
                    DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDeviceId(device.getDeviceId());
                    if (deviceStatus == null) {
                        DebugLog.getInstance().warn("deviceStatus is null");
                        deviceStatus = new DeviceStatus();
                        deviceStatus.setDeviceId(device.getDeviceId());
                        deviceStatus.setUid(device.getUid());
                    }
                    LockSafetyProblem lockSafetyProblem = problemChecker.getStatusProblem(deviceStatus);
                    if (lockSafetyProblem == null) {
                        view.showDeviceStatus(deviceStatus);
                        updateConnectionState();
                    } else {
                        view.showWarnProblem(lockSafetyProblem);
                        int problemType = lockSafetyProblem.getProblemType();
                        // Status problem types 0, 1 and 2 hide the low-battery tip outright; any
                        // other type, such as type 4 from getStatusProblem, still goes through the
                        // battery level check.
                        if (problemType == 0 ||
                                problemType == 1 ||
                                problemType == 2) {
                            view.updateLowBatteryTip(false);
                        } else {
                            updateConnectionState();
                        }
                    }
                }
            } else {
                view.showHubOffline();
                view.updateLowBatteryTip(false);
            }
        }

    }

    public void updateConnectionState() {
        DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDeviceId(device.getDeviceId());
        if (deviceStatus == null) {
            DebugLog.getInstance().warn("deviceStatus is null");
            deviceStatus = new DeviceStatus();
            deviceStatus.setDeviceId(device.getDeviceId());
            deviceStatus.setUid(device.getUid());
        }
        int level = BleDeviceUtils.getLevelFromStatus(deviceStatus);
        view.updateLowBatteryTip(level == 0);
    }

    public void setStatusListener(BleLockStatusContract.RecordListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * No query runs while an OTA upgrade is in progress. The FirmwareVersionQuery is built once
     * and sends its result to statusListener only when one is set, using the phone language.
     */
    public void checkFirmwareUpgrade() {
        if (SmartLockOtaManager.getInstance().queryUpgrading()) {
            DebugLog.getSecondaryInstance().info("当前正在升级，不弹升级框");
        } else {
            if (firmwareUpgrader == null) {
                firmwareUpgrader = new FirmwareVersionQuery();
                firmwareUpgrader.setOnQueryListener(new FirmwareVersionQuery.OnQueryListener() {
                    @Override
                    public void onQueryResult(BaseEvent baseEvent, boolean updatable, int version, List<FirmwareUpGrateInfo> upgrateInfos) {
                        if (statusListener != null) {
                            statusListener.onFirmwareVersionQueried(version, upgrateInfos);
                        }
                    }
                });
            }
            firmwareUpgrader.query(false, "", device.getDeviceId(), PhoneInfo.getLanguage(context), null);
        }
    }

    /**
     * Needs start to have run first, because gatewayRequest is created there; otherwise it is
     * null.
     */
    public void requestGatewayStatus() {
        loaded = false;
        gatewayRequest.requestOnlineStatus(FamilyManager.getCurrentFamilyId());
    }

    /**
     * Guards run in order and each one only logs and returns: OTA in progress, no device or a
     * gateway uid, a non-admin user, no BLE support, Bluetooth off. When the UART link to the lock
     * address is already up, the fetch starts at once; otherwise a connect is issued and onReady
     * starts the fetch.
     */
    public void readLockRecords() {
        if (SmartLockOtaManager.getInstance().queryUpgrading()) {
            DebugLog.getInstance().warn("ota uploading...");
            return;
        }
        if (device == null || DeviceCapabilities.isGatewayUid(context, device.getUid())) {
            DebugLog.getInstance().debug("mDevice:" + device + ",or lock bound to a hub.");
            return;
        }
        boolean amAdmin = FamilyManager.isCurrentFamilyAdmin();
        if (!amAdmin) {
            DebugLog.getInstance().warn("Not admin user,can not read lock record.");
            return;
        }
        BleAdapterHelper bleAdapterHelper = new BleAdapterHelper();
        if (bleAdapterHelper.isBleAvailable()) {
            // The fetcher is created once and bound to the device current at that moment, with
            // this presenter as its listener.
            if (recordReader == null) {
                recordReader = new BleRecordFetcher(context, device);
                recordReader.setListener(this);
            }
            if (bleAdapterHelper.isBluetoothEnabled()) {
                boolean connected = UartManager.getInstance().isConnected(device.getBlueExtAddr());
                if (connected) {
                    recordReader.start();
                } else {
                    initBleLockManager();
                    bleLockManager.connect(activity, device.getBlueExtAddr(), null);
                    DebugLog.getInstance().warn("App not connected ble lock.");
                }
            } else {
                DebugLog.getInstance().warn("Bluetooth off.");
            }
        } else {
            DebugLog.getInstance().warn("Phone not support bluetooth or android sdk less 18");
        }
    }

    /**
     * The shared BleConnectHelper gets its scan listener only once. Only onReady acts, starting
     * the fetch unless an OTA upgrade began meanwhile; every other callback only logs.
     */
    private void initBleLockManager() {
        if (bleLockManager == null) {
            bleLockManager = BleConnectHelper.getInstance();
            bleLockManager.setScanStateListener(new BleConnectHelper.ScanStateListener() {
                @Override
                public void onUnsupported() {
                    DebugLog.getInstance().warn("");
                }

                @Override
                public void onScanRequired() {
                    DebugLog.getInstance().warn("");
                }

                @Override
                public void onScanFailed() {
                    DebugLog.getInstance().warn("");
                }

                @Override
                public void onDenied() {
                    DebugLog.getInstance().info("");
                }

                @Override
                public void onLocationOff() {
                    DebugLog.getInstance().warn("");
                }

                @Override
                public void onConnectFail() {
                    DebugLog.getInstance().warn("");
                }

                @Override
                public void onConnectInterrupt() {
                    DebugLog.getInstance().warn("");
                }

                @Override
                public void onConnectError() {
                    DebugLog.getInstance().warn("");
                }

                @Override
                public void onUnavailable() {
                    DebugLog.getInstance().warn("");
                }

                @Override
                public void onFinished() {
                    DebugLog.getInstance().warn("");
                }

                @Override
                public void onReady() {
                    DebugLog.getInstance().info("");
                    if (SmartLockOtaManager.getInstance().queryUpgrading()) {
                        DebugLog.getInstance().warn("ota uploading...");
                        return;
                    }
                    if (recordReader != null) {
                        recordReader.start();
                    }
                }
            });
        }
    }

    /**
     * Requests records from the server using the sequence of the latest local record, or -1 when
     * none is stored, with recordCount as the count. Example: a latest stored sequence of 57 sends
     * 57 and 20. statusLoader must exist, so start must have run.
     */
    public void loadLatestRecord() {
        if (device != null) {
            StatusRecord record = StatusRecordDao.getInstance().getLatestRecord(familyId, device);
            DebugLog.getInstance().debug("Load latest data." + record);
            int sequence = record != null ? record.getSequence() : -1;
            statusLoader.startRequest(device.getUid(), familyId, UserPrefs.getLastLoginUserName(context),
                    device.getDeviceId(), -1, sequence, recordCount);
        } else {
            DebugLog.getInstance().warn("device is null");
        }
    }

    /**
     * Sets read type 1 on the record named by the problem id, then redraws the status and posts a
     * "device" view event. A problem with no id is only logged.
     */
    public void handleProblem(LockSafetyProblem lockSafetyProblem) {
        if (lockSafetyProblem != null && !TextUtils.isEmpty(lockSafetyProblem.getProblemId())) {
            StatusRecordDao statusRecordDao = StatusRecordDao.getInstance();
            statusRecordDao.updateReadType(lockSafetyProblem.getProblemId(), 1);
            refreshStatus();
            ViewEvent.postViewEvent("device");
        } else {
            DebugLog.getInstance().error("lockSafetyProblem:" + lockSafetyProblem);
        }
    }

    @Override
    public void onQueryFailed(int result) {
        DebugLog.getInstance().warn("result:" + result);
    }

    @Override
    public void onUploadFailed(int result) {
        DebugLog.getInstance().debug("result:" + result);
    }

    /**
     * Only reports for this presenter's device id count; each one redraws the status and asks for
     * newer records.
     */
    @Override
    public void onNewPropertyReport(Device propertyReportDevice, DeviceStatus deviceStatus, PayloadData payloadData) {
        if (device != null && BuildUtils.isSameValue(device.getDeviceId(), propertyReportDevice.getDeviceId())) {
            refreshStatus();
            loadLatestRecord();
        }
    }

    /**
     * Matches on either the uid or the device id, so a report carrying only one of them still
     * triggers a refresh.
     */
    @Override
    public void onOoReport(OOReportEvent event) {
        if (device != null && (BuildUtils.isSameValue(event.getUid(), device.getUid()) ||
                BuildUtils.isSameValue(event.getDeviceId(), device.getDeviceId()))) {
            refreshStatus();
        }
    }

    /**
     * Shows 6 records for a gateway uid and 8 otherwise, writing the count into the static
     * BleLockFragmentNew.defaultRecordCount before the query. Needs device to be set.
     */
    public void showRecords() {
        if (view != null) {
            if (DeviceCapabilities.isGatewayUid(context, device.getUid())) {
                BleLockFragmentNew.defaultRecordCount = 6;
            } else {
                BleLockFragmentNew.defaultRecordCount = 8;
            }
            view.showStatusRecords(StatusRecordDao.getInstance().getLimitedRecordMap(familyId, device,
                    BleLockFragmentNew.defaultRecordCount, 0));
        }
    }

    /**
     * Acts only on statusRecord table loads for this uid whose device id is empty or equal to this
     * device's id.
     */
    @Override
    public void onLoad(LoadTarget target) {
        DebugLog.getInstance().debug(target);
        if (target != null && device != null && BuildUtils.isSameValue(target.uid, device.getUid()) &&
                "statusRecord".equals(target.tableName) && (TextUtils.isEmpty(target.deviceId) ||
                BuildUtils.isSameValue(target.deviceId, device.getDeviceId()))) {
            loadLatestRecord();
        }
    }

    /**
     * Undoes start's listener registrations, drops pending record results, releases the BLE helper
     * if it was used, and stops the gateway and firmware requests.
     */
    public void release() {
        PropertyReportManager.getInstance(context).unregisterNewPropertyReportListener(this);
        LoadObserver.getInstance(context).removeListener(this);
        if (statusLoader != null) {
            statusLoader.stopProcessResult();
        }
        if (bleLockManager != null) {
            bleLockManager.release();
        }
        BaseRequest.stopRequests(gatewayRequest, firmwareUpgrader);
    }

    /**
     * Built once. On success it redraws the records and status; result 30 or 26 also triggers a
     * full DataLoader load, and every failure is passed to the view and shown as an error toast.
     */
    private void initRecordLoader() {
        if (statusLoader == null) {
            statusLoader = new StatusRecordRequest(context) {
                @Override
                public void onStatusRecordResult(int result, List<StatusRecord> statusRecords, int sequenceMode) {
                    if (result == 0) {
                        showRecords();
                        refreshStatus();
                    } else {
                        if (result == 30 || result == 26) {
                            DataLoader.getInstance(BleLockStatusPresenter.this.context).load();
                        }
                        view.handleResultCode(result);
                        ToastUtil.showErrorCode(result);
                    }
                }
            };
        }
    }


}
