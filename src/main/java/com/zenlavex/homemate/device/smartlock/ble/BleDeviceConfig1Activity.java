/*
 * Finds a Bluetooth door lock and adds it to the current family through a chain of steps, each
 * started from the previous step's callback. The entry is startConfig, which leads to
 * checkPermissions, then the permission result, then startCountDown, and finally startBleScan. The
 * first device whose name contains "DOORLOCK" is connected, and onReady starts the handshake. The
 * handshake result either opens the already-bound screen or runs this chain: device info, Zigbee
 * host status, Zigbee unbind, server bind, key request, device bind, then firmware upload and time
 * sync. Fields set by earlier steps (zigbeeMac, modelId, nwkStatus, presetFlag) are read by later
 * ones, and any failing step ends in a fail dialog.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.flyco.dialog.listener.OnBtnClickL;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.BleHandshaker;
import com.zenlavex.homemate.ble.BleKeyRequest;
import com.zenlavex.homemate.ble.BleDeviceInfoQuerier;
import com.zenlavex.homemate.ble.ZigbeeHostQuerier;
import com.zenlavex.homemate.ble.TimeSyncer;
import com.zenlavex.homemate.ble.core.GatewayPasswordCache;
import com.zenlavex.homemate.ble.frame.BleAdapterHelper;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.reconnect.ReconnectManager;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.bo.lock.response.BleQueryDeviceInfoResponse;
import com.zenlavex.homemate.device.manage.add.DeviceAddTwoPageActivity;
import com.zenlavex.homemate.device.manage.add.ZigBeeDeviceAddActivity;
import com.zenlavex.homemate.permission.PermissionErrorListener;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.DeviceBindRequest;
import com.zenlavex.homemate.model.DeviceUnbindRequest;
import com.zenlavex.homemate.model.DeleteDeviceRequest;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpdater;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareVersionItem;
import com.zenlavex.homemate.util.PermissionDialogUtil;
import com.zenlavex.homemate.model.lock.bind.BindRelationQuerier;
import com.zenlavex.homemate.model.lock.bind.DeviceBinder;
import com.zenlavex.homemate.prefs.BleDeviceCache;
import com.zenlavex.homemate.uart.BleScanner;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.DataCleaner;
import com.zenlavex.homemate.util.NetworkUtil;
import com.zenlavex.homemate.util.PermissionUtil;
import com.zenlavex.homemate.util.ScanCountDownTimer;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.ProgressDialogFragment;
import com.zenlavex.homemate.view.custom.dialog.ButtonColorStyle;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the parent's startConfig so adding runs over Bluetooth, and receives Dexter's
 * permission results itself.
 */
public class BleDeviceConfig1Activity extends ZigBeeDeviceAddActivity implements MultiplePermissionsListener, ProgressDialogFragment.OnCancelClickListener {
    private BleScanner bleScanner;
    /**
     * All four are requested at once, but only coarse location is checked later for permanent
     * denial and on return from settings.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private BleAdapterHelper bleHelper;

    /**
     * 判断是否需要重置
     */
    private boolean shouldResetFlag;

    /**
     * 设备是否已经被添加的标记
     */
    private boolean isBindedFlag;

    /**
     * Filled from a successful device info query, then used by the unbind, the server bind and as
     * the fallback uid in bindDevice; a null response leaves the earlier value in place.
     */
    private String zigbeeMac;
    private String modelId;

    CustomizeDialog failDialog;
    /**
     * A non-null timer means a scan retry window is running, and startCountDown returns early
     * while it exists.
     */
    private ScanCountDownTimer countDownTimer;
    /**
     * Set just before opening the app permission settings, and consumed by the next onResume.
     */
    private boolean pendingSettingsReturn;
    /**
     * Set just before opening the location settings, and consumed by the next onResume.
     */
    private boolean pendingLocationResume;
    private CustomizeDialog locationDialog;

    BleHandshaker bleHandshaker;
    BleDeviceInfoQuerier deviceInfoQuerier;
    BindRelationQuerier bindRelationQuerier;
    ZigbeeHostQuerier zigbeeHostQuerier;
    DeviceBindRequest gatewayBinder;
    DeviceUnbindRequest unbinder;
    DeleteDeviceRequest deleteTask;
    /**
     * The delete task and its callback are created only once, so the callback reads this field
     * instead of capturing each call's continueFlow.
     */
    private boolean deleteContinueFlow;
    BleKeyRequest bleBinder;
    DeviceBinder deviceBinder;
    TimeSyncer timeSyncer;
    FirmwareUpdater firmwareUpdater;

    /**
     * Saved from the Zigbee status report even when the status carries an error, and sent as
     * nwkStatus in the bind JSON.
     */
    private int nwkStatus;
    /**
     * Saved only when the status is accepted (error code 0 or 0x142), and sent as isPreset in the
     * bind JSON.
     */
    private int presetFlag;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan window starts only for request code 2001 with RESULT_OK; any other result is
        // just logged.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            startCountDown();
        }
        DebugLog.getDevLog().error("onActivityResult11:" + requestCode);

    }

    private void startCountDown() {
        if (countDownTimer != null) {
            DebugLog.getDevLog().info("startCountDown已经开始计时了");
            return;
        }
        ensureBleHelper();
        // With Bluetooth off, only the enable request is made and no timer is created, so a later
        // call can still start one.
        if (!bleHelper.isBluetoothEnabled()) {
            bleHelper.requestEnableBluetooth(this);
        } else {
            // A 10 000 ms window with 500 ms ticks, giving about 20 retries. Each tick with the
            // adapter ON calls startBleScan, and a successful startScan cancels this timer. If no
            // scan starts within 10 s, onFinish shows the scan error toast.
            countDownTimer = new ScanCountDownTimer(10000L, 500L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    BluetoothAdapter bluetoothAdapter = bleHelper.getBluetoothAdapter();
                    DebugLog.getDevLog().error("CountDownTimer::onTick:" + millisUntilFinished);
                    if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                        startBleScan();
                    }
                }

                @Override
                public void onFinish() {
                    ToastUtil.showToast(getString(R.string.ble_start_scan_error));
                }
            };
            countDownTimer.start();
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the app permission screen: both flags are cleared so only one branch
        // runs. Scanning resumes only if no location dialog is showing and coarse location is now
        // granted.
        if (pendingSettingsReturn) {
            pendingSettingsReturn = false;
            pendingLocationResume = false;
            if (locationDialog == null || !locationDialog.isShowing()) {
                if (PermissionUtil.hasAppPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    startCountDown();
                } else {
                    DebugLog.getDevLog().error("位置权限没有打开，无法继续扫描");
                }
            }
            return;
        }
        // Coming back from the location settings: this branch checks that location services are
        // on, not the permission.
        if (pendingLocationResume) {
            pendingLocationResume = false;
            if (locationDialog == null || !locationDialog.isShowing()) {
                if (PermissionDialogUtil.isLocationEnabled(this)) {
                    startCountDown();
                } else {
                    DebugLog.getDevLog().error("位置权限被关闭，无法继续扫描");
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops and the UART callback is cleared, so connection events while paused no
        // longer reach connectionListener.
        stopScan();
        hideLoadingDialog();
        UartManager.getInstance().setCallback(null);
    }


    @Override
    protected void startConfig() {
        // The lock is set up over Bluetooth: the hub's join mode (the Zigbee devices' start) stays shut.
        hideLoadingDialog();
        stopScan();
        // Both flags are reset so a new attempt does not carry the previous lock's state to the
        // bound screen.
        shouldResetFlag = false;
        isBindedFlag = false;
        checkPermissions();
    }

    public void stopScan() {
        // The retry timer is cancelled first, so a pending tick cannot restart the scan being
        // stopped here.
        cancelCountDown();
        if (bleScanner != null) {
            bleScanner.stopScan();
            // Dropping the reference makes the next startBleScan fetch the scanner again and
            // register its listener anew.
            bleScanner = null;
        }
    }

    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Removes a pending connect-timeout message so it cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onCancelClick(View view) {

    }

    private void checkPermissions() {
        // The checks run in order: network, local connection, BLE hardware, Bluetooth on, then
        // permissions. The first failure shows a toast and stops without retrying. Unlike
        // startCountDown, this path asks the user to turn Bluetooth on rather than requesting it.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            ToastUtil.showToast(mContext.getString(R.string.net_not_connect));
            return;
        }
        if (!ReconnectManager.getInstance().canConnectLocal()) {
            ToastUtil.showToast(mContext.getString(R.string.network_canot_work));
            return;
        }
        ensureBleHelper();
        //判断蓝牙硬件是否可用
        if (!bleHelper.isBleAvailable()) {
            ToastUtil.showToast(getString(R.string.dialog_title_ble_not_suport));
            return;
        }
        // 判断蓝牙是否开启
        if (!bleHelper.isBluetoothEnabled()) {
            ToastUtil.showToast(mContext.getString(R.string.ble_not_open));
            return;
        }
        Dexter.withActivity(this)
                .withPermissions(requiredPermissions)
                .withListener(this)
                .withErrorListener(new PermissionErrorListener())
                .check();
    }

    private void ensureBleHelper() {
        if (bleHelper == null) {
            bleHelper = new BleAdapterHelper();
        }
    }


    private void hideLoadingDialog() {
        dismissDialog();
    }

    /**
     * The dialog cannot be dismissed with back, and its cancel listener does nothing, so it stays
     * until hideLoadingDialog runs.
     */
    private void showLoadingDialog() {
        showDialogNoBack(new ProgressDialogFragment.OnCancelClickListener() {
            @Override
            public void onCancelClick(View view) {

            }
        }, "");
    }



    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // Any denial stops the flow. Permanent denial of coarse location offers the app settings;
        // any other denial only shows a toast.
        if (report.getDeniedPermissionResponses() != null && report.getDeniedPermissionResponses().size() > 0) {
            DebugLog.getDevLog().error("permission denied");
            if (PermissionUtil.isPermissionPermanentlyDenied(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                DebugLog.getDevLog().error("拒绝了权限并禁止再次弹出权限申请框");
                showLocationSettingsDialog();
            } else {
                ToastUtil.showToast(getString(R.string.no_location_permission));
            }
        } else {
            DebugLog.getDevLog().info("已同意所有蓝牙需要权限");
            // 断开当前的蓝牙连接
            UartManager.getInstance().disconnect();
            // Having permissions is not enough: if location services are off, the user is sent to
            // enable them, and scanning resumes in onResume.
            if (!PermissionDialogUtil.isLocationEnabled(this)) {
                DebugLog.getDevLog().warn("位置权限被关闭");
                showLocationDialog();
            } else {
                DebugLog.getDevLog().info("直接去扫描蓝牙设备");
                startCountDown();
            }
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // The request continues without showing a rationale.
        if (token != null) {
            token.continuePermissionRequest();
        }
    }

    private void startBleScan() {
        // The listener is registered only when the scanner is fetched, which happens again after
        // each stopScan clears the field.
        if (bleScanner == null) {
            bleScanner = BleScanner.getInstance();
            bleScanner.setListener(new BleScanner.ScanListener() {

                @Override
                public void onScanResults(List<ScanResult> results) {
                    DebugLog.getDevLog().info("onBatchScanResults:" + results);
                    if (results != null && results.size() > 0) {
                        for (ScanResult scanResult : results) {
                            BluetoothDevice device = scanResult.getDevice();
                            String deviceName = device.getName();
                            DebugLog.getDevLog().info("deviceName:" + deviceName + "," + device.getAddress());
                            // The first device in the batch whose name contains "DOORLOCK" is
                            // chosen. Scanning stops, connectionListener is attached, and message
                            // 1 is posted for 10 000 ms as the connect timeout, which onReady
                            // removes. The return ignores the rest of the batch.
                            if (!StringUtil.isEmpty(deviceName) && deviceName.contains("DOORLOCK")) {
                                bleScanner.stopScan();
                                UartManager.getInstance().setCallback(connectionListener);
                                UartManager.getInstance().connect(device);
                                handler.sendEmptyMessageDelayed(1, 10000);
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {

                }

                @Override
                public void onScanStopped() {

                }

                @Override
                public void onScanTimeout() {
                    // On scan timeout the loading dialog closes, but the toast appears only if no
                    // lock has connected.
                    hideLoadingDialog();
                    if (!UartManager.getInstance().isConnected()) {
                        ToastUtil.showToast(getString(R.string.ble_scanning_timeout));
                    }
                }
            });
        }
        // Any running scan is stopped before a new one starts.
        bleScanner.stopScan();
        showLoadingDialog();
        DebugLog.getDevLog().info("=====开始扫描======");
        try {
            bleScanner.startScan();
            // Once scanning has started, the retry timer is no longer needed, and the gateway
            // password cache starts empty for this lock.
            cancelCountDown();
            GatewayPasswordCache.clearPassword();
        } catch (Exception e) {
            // If startScan throws while a timer is already running, startCountDown returns early
            // and the next tick retries; otherwise a new 10 s window begins.
            startCountDown();
            DebugLog.getDevLog().errorTrace(e);
        }
    }

    private void handshake() {
        DebugLog.getDevLog().info("=====开始握手======");
        // The handshaker is created once and reused, and its listener always routes to
        // handleHandshakeResult.
        if (bleHandshaker == null) {
            bleHandshaker = new BleHandshaker();
            bleHandshaker.setListener(new BleHandshaker.HandshakeListener() {
                @Override
                public void onHandshakeResult(int result) {
                    handleHandshakeResult(result);
                }
            });
        }
        bleHandshaker.start();
    }


    private void startHandshake() {
        handshake();
    }

    private void queryDeviceInfo() {
        DebugLog.getDevLog().info("=====查询设备信息======");
        if (deviceInfoQuerier == null) {
            deviceInfoQuerier = new BleDeviceInfoQuerier();
            deviceInfoQuerier.setListener(new BleDeviceInfoQuerier.QueryCallback() {
                @Override
                public void onQueryResult(int errorCode, BleQueryDeviceInfoResponse response) {
                    // On success the response is cached under the connected Bluetooth address,
                    // where updateFirmwareVersions reads it after binding; then the Zigbee host
                    // query runs. Any non-zero code shows the connect failure.
                    if (errorCode == 0) {
                        BleDeviceCache.saveBleDeviceInfo(UartManager.getInstance().getConnectedMac(), response);
                        if (response != null) {
                            zigbeeMac = response.getZigbeeMAC();
                            modelId = response.getModelID();
                        }
                        queryZigbeeHost();
                    } else {
                        showConnectFail();
                    }
                }
            });
        }
        deviceInfoQuerier.start();
    }

    private void queryBindRelation(String connectedMac) {
        DebugLog.getDevLog().info("=====查询绑定关系======");
        if (bindRelationQuerier == null) {
            bindRelationQuerier = new BindRelationQuerier();
            bindRelationQuerier.setListener(new BindRelationQuerier.RelationListener() {
                @Override
                public void onRelationResult(int result, String familyId, String extAddr) {
                    // Whatever the result code, the bound screen opens; an empty familyId only
                    // leaves isBindedFlag false.
                    isBindedFlag = !TextUtils.isEmpty(familyId);
                    navigateToBinded(familyId);
                }
            });
        }
        bindRelationQuerier.query(connectedMac);
    }

    /**
     * The branch depends on the handshake code and on whether a gateway password is cached. For 0
     * with no password, the add chain starts at queryDeviceInfo; for 0 with a password, the bound
     * screen is checked. For 2 with a password, the local gateway record and password are dropped,
     * then deleteDevice(mac, true) leads back to queryDeviceInfo. Code 3, and 2 without a
     * password, mark a reset as needed. Any other code shows the connect failure.
     */
    private void handleHandshakeResult(int result) {
        String connectedMac = UartManager.getInstance().getConnectedMac();
        String currentPassword = GatewayPasswordCache.getCurrentPassword();
        switch (result) {
            case 0:
                if (StringUtil.isEmpty(currentPassword)) {
                    queryDeviceInfo();
                } else {
                    queryBindRelation(connectedMac);
                }
                break;
            case 2:
                if (StringUtil.isEmpty(currentPassword)) {
                    shouldResetFlag = true;
                    queryBindRelation(connectedMac);
                } else {
                    //删除下记录的蓝牙网关
                    GatewayDao.getInstance().deleteGateway(getApplicationContext(), connectedMac);
                    GatewayPasswordCache.clearPassword();
                    deleteDevice(connectedMac, true);
                }
                break;
            case 3:
                shouldResetFlag = true;
                queryBindRelation(connectedMac);
                break;
            default:
                showConnectFail();
                break;
        }
    }

    private void queryZigbeeHost() {
        DebugLog.getDevLog().info("=====查询门锁zigbee是否有主机======");
        if (zigbeeHostQuerier == null) {
            zigbeeHostQuerier = new ZigbeeHostQuerier();
            zigbeeHostQuerier.setListener(new ZigbeeHostQuerier.Listener() {
                @Override
                public void onSetSsidReport(int errorCode, String desc, int nwkStatus, int isPreset) {

                }

                @Override
                public void onZigbeeStatus(int errorCode, int nwkStatus, int isPreset) {
                    // The querier is stopped on the first status report, so a single report drives
                    // the flow.
                    zigbeeHostQuerier.stop();
                    BleDeviceConfig1Activity.this.nwkStatus = nwkStatus;
                    // Error code 0x142 is accepted the same way as 0; any other code shows the
                    // failure and disconnects.
                    if (errorCode == 0 || errorCode == 0x142) {
                        presetFlag = isPreset;
                        unbindZigbee(zigbeeMac);
                    } else {
                        showConnectFail();
                        UartManager.getInstance().disconnect();
                    }
                }
            });
        }
        zigbeeHostQuerier.start();
    }

    /**
     * The parameter and the field hold the same value at the call, and the callback reads the
     * field.
     */
    private void unbindZigbee(final String zigbeeMac) {
        DebugLog.getDevLog().info("=====开始取消绑定======zigbeeMac:" + zigbeeMac);
        if (unbinder == null) {
            unbinder = new DeviceUnbindRequest() {
                @Override
                public void onUnbindResult(String familyId, long deviceId, int errorCode) {
                    super.onUnbindResult(familyId, deviceId, errorCode);
                    //解绑后需要删除相关的设备和数据
                    String currentFamilyId = FamilyManager.getCurrentFamilyId();
                    DataCleaner.deleteDeviceData(BleDeviceConfig1Activity.this.mContext, currentFamilyId, BleDeviceConfig1Activity.this.zigbeeMac);
                    DataCleaner.deleteDeviceData(BleDeviceConfig1Activity.this.mContext, currentFamilyId, UartManager.getInstance().getConnectedMac());
                    //需要标记该zigbeeMac
                    DoorUserBindDao.getInstance().saveString("extAddr", BleDeviceConfig1Activity.this.zigbeeMac);
                    GatewayPasswordCache.clearPassword();
                    DebugLog.getDevLog().info("解绑结果:" + errorCode);
                    bindGateway(UartManager.getInstance().getConnectedMac());
                }
            };
        }
        unbinder.unBind(getApplicationContext(), zigbeeMac);
    }

    private void deleteDevice(String blueExtAddr, final boolean continueFlow) {
        DebugLog.getDevLog().info("=====开始删除设备======blueExtAddr:" + blueExtAddr);
        // The device is looked up by its Bluetooth address. With no local record there is nothing
        // to delete, and with continueFlow the chain goes straight on to queryDeviceInfo.
        Device device = DeviceDao.getInstance().getDeviceByBlueExtAddr(blueExtAddr);
        if (device == null) {
            if (continueFlow) {
                queryDeviceInfo();
            }
        } else {
            if (deleteTask == null) {
                deleteTask = new DeleteDeviceRequest(getApplicationContext()) {
                    @Override
                    public void onDeleteDeviceResult(String uid, long requestId, int result) {
                        super.onDeleteDeviceResult(uid, requestId, result);
                        if (deleteContinueFlow) {
                            // Results 0 and 26 both let the chain continue; when continueFlow is
                            // false, as after a failed device bind, the result is ignored.
                            if (result == 0 || result == 26) {
                                queryDeviceInfo();
                            } else {
                                showAddFail();
                            }
                        }
                    }
                };
            }
            // The reused task stops handling any earlier result before the flag for this call is
            // set and the new request is sent.
            deleteTask.stopProcessResult();
            deleteContinueFlow = continueFlow;
            deleteTask.deleteDevice(device.getUid(), device.getUserName(), device.getDeviceId(), device.getExtAddr(), device.getBlueExtAddr(), device.getDeviceType());
        }
    }

    private void bindGateway(String blueMac) {
        DebugLog.getDevLog().info("=====开始绑定======mac:" + blueMac);
        // Any earlier binder is stopped and replaced, so only the newest request's result reaches
        // onBindResult.
        if (gatewayBinder != null) {
            gatewayBinder.stopBind();
            gatewayBinder = null;
        }
        gatewayBinder = new DeviceBindRequest() {
            @Override
            public void onBindResult(String uid, long userId, int result, UserGatewayBind userGatewayBind) {
                if (result == 0) {
                    startBleBind();
                } else {
                    showAddFail();
                }
            }
        };
        // The body collects state from earlier steps, for example {blueExtAddr, modelId,
        // nwkStatus, isPreset}. A JSONException is only printed, and the request is sent with
        // whatever was put.
        JSONObject object = new JSONObject();
        try {
            object.put("blueExtAddr", blueMac);
            object.put("modelId", modelId);
            object.put("nwkStatus", nwkStatus);
            object.put("isPreset", presetFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gatewayBinder.bindBleDevice(getApplicationContext(), zigbeeMac, object);
    }

    private void navigateToBinded(String familyId) {
        hideLoadingDialog();
        Intent intent = new Intent();
        BluetoothDevice bluetoothDevice = UartManager.getInstance().getBluetoothDevice();
        if (bluetoothDevice != null) {
            // The "zigbee_mac" extra holds the connected device's Bluetooth address in upper case,
            // and it is left out when there is no device.
            intent.putExtra("zigbee_mac", bluetoothDevice.getAddress().toUpperCase());
        }
        intent.putExtra("is_ble_should_reset", shouldResetFlag);
        intent.putExtra("is_ble_binded", isBindedFlag);
        intent.putExtra("deviceTypeName", deviceTypeName);
        intent.putExtra("familyId", familyId);
        ActivityJumper.jump(BleDeviceConfig1Activity.this, BleDeviceBindedActivity.class, intent);
    }

    private void startBleBind() {
        if (bleBinder == null) {
            bleBinder = new BleKeyRequest();
            bleBinder.setKeyListener(new BleKeyRequest.KeyListener() {

                @Override
                public void onKeyResult(int result, String key) {
                    // Only result 0 carries a usable key into bindDevice; any other result shows
                    // the add failure.
                    if (result == 0) {
                        bindDevice(key);
                    } else {
                        showAddFail();
                    }
                }
            });
        }
        bleBinder.requestKey();
    }

    private void bindDevice(final String key) {
        // Any earlier binder stops handling results and is replaced, as in bindGateway.
        if (deviceBinder != null) {
            deviceBinder.stopProcessResult();
            deviceBinder = null;
        }
        deviceBinder = new DeviceBinder();
        String extAddr = UartManager.getInstance().getConnectedMac();
        // The local Device is looked up before binding and captured for the callback, so syncTime
        // gets the record as it was at this point.
        final Device device = DeviceDao.getInstance().getDeviceByBlueExtAddr(extAddr);
        deviceBinder.setListener(new DeviceBinder.BindListener() {
            @Override
            public void onBindResult(int errorCode) {
                DebugLog.getDevLog().error("the result is:" + errorCode);
                hideLoadingDialog();
                if (errorCode == 0) {
                    // 更新蓝牙锁固件版本
                    updateFirmwareVersions();
                    DebugLog.getComm().debug("onBindResult- device: " + device);
                    syncTime(device);
                } else {
                    String connectedMac = UartManager.getInstance().getConnectedMac();
                    // On failure the local record is deleted with continueFlow false, so only the
                    // fail dialog follows.
                    deleteDevice(connectedMac, false);
                    showAddFail();
                }
            }
        });
        // With no local record, the Zigbee address from the device info query is used as the uid.
        String uid = device != null ? device.getUid() : zigbeeMac;
        deviceBinder.bind(uid, extAddr, key);
    }

    /**
     * 同步时间
     */
    private void syncTime(final Device device) {
        // Any earlier syncer is cancelled, so only the newest sync opens the result page.
        if (timeSyncer != null) {
            timeSyncer.cancel();
            timeSyncer = null;
        }
        timeSyncer = new TimeSyncer();
        timeSyncer.setListener(new TimeSyncer.SyncListener() {
            @Override
            public void onSyncResult(int errorCode) {
                DebugLog.getDevLog().debug("time sync result:" + errorCode + ",device:" + device);
                ViewEvent.postViewEvent("device");
                // The result page opens whatever the sync error code is, but only when a local
                // Device was found. The launching intent is reused with a new class, so its extras
                // go along, and the add page is closed from the stack.
                if (device != null) {
                    Intent intent = getIntent();
                    intent.setClass(BleDeviceConfig1Activity.this, BleLockAddResultActivity.class);
                    intent.putExtra("device", device);
                    intent.putExtra("add_result_type", 1);
                    startActivity(intent);
                    ActivityStack.getInstance().finishActivityByName(DeviceAddTwoPageActivity.class.getName());
                }
            }
        });
        timeSyncer.start();
    }

    private void updateFirmwareVersions() {
        if (firmwareUpdater == null) {
            firmwareUpdater = new FirmwareUpdater();
        }
        firmwareUpdater.stopProcessResult();
        List<FirmwareVersionItem> updateVersions = new ArrayList<FirmwareVersionItem>();
        String extAddr = UartManager.getInstance().getConnectedMac();
        // The versions come from the device info cached by queryDeviceInfo. With no cached entry
        // nothing is uploaded, and an upload result is only logged.
        BleQueryDeviceInfoResponse item = BleDeviceCache.getBleDeviceInfo(extAddr);
        if (item != null) {
            updateVersions.add(buildVersionObj("hardwareVersion", item.getZigbeeVersion()));
            updateVersions.add(buildVersionObj("softwareVersion", item.getBleVersion()));
            updateVersions.add(buildVersionObj("coordinatorVersion", item.getHardwareVersion()));
            updateVersions.add(buildVersionObj("systemVersion", item.getMcuVerion()));
            firmwareUpdater.setUploadListener(new FirmwareUpdater.UploadListener() {
                @Override
                public void onUploadResult(BaseEvent event) {
                    DebugLog.getDevLog().verbose("updateBleVersion:" + event);
                }
            });
            firmwareUpdater.uploadVersions(extAddr, updateVersions);
        }
    }

    private FirmwareVersionItem buildVersionObj(String name, String version) {
        FirmwareVersionItem obj = new FirmwareVersionItem();
        obj.setType(name);
        obj.setVersion(version);
        return obj;
    }

    private void showConnectFail() {
        hideLoadingDialog();
        showFailDialog(getString(R.string.dialog_content_ble_connect_fail));
    }

    private void showAddFail() {
        hideLoadingDialog();
        showFailDialog(getString(R.string.dialog_content_ble_lock_add_fail));
    }

    private void showFailDialog(String errorMsg) {
        // A fail dialog already on screen is dismissed before a new one replaces it, so at most
        // one is shown.
        if (failDialog != null && failDialog.isShowing()) {
            failDialog.dismiss();
        }
        failDialog = new CustomizeDialog(BleDeviceConfig1Activity.this);
        failDialog.setDialogTitleText(getString(R.string.add_device_fail_title));
        // An empty message falls back to the generic lock add failure text.
        failDialog.showSingleBtnDialog(TextUtils.isEmpty(errorMsg) ? getString(R.string.dialog_content_ble_lock_add_fail) : errorMsg, true, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                failDialog.dismiss();
            }
        });

    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 is the 10 s connect timeout posted after a lock is found. It fires
                // only if onReady did not remove it, and then it disconnects, detaches the
                // callback and shows the connect failure.
                case 1:
                    UartManager.getInstance().disconnect();
                    UartManager.getInstance().setCallback(null);
                    showConnectFail();
                    break;
            }
        }
    };

    /**
     * This dialog is the same as showLocationSettingsDialog, except that "to set" opens the
     * location settings and sets pendingLocationResume.
     */
    private void showLocationDialog() {
        if (locationDialog != null) {
            locationDialog.dismiss();
            locationDialog = null;
        }
        locationDialog = new CustomizeDialog(BleDeviceConfig1Activity.this);
        locationDialog.setDialogTitleText(getString(R.string.location_permission_no_get_tips));
        locationDialog.setMultipleBtnText(getString(R.string.cancel), getString(R.string.to_set));
        locationDialog.setMultipleBtnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK), AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN));
        locationDialog.showMultipleBtnCustomDialog(getString(R.string.dialog_content_no_location_error), true, false, 2, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                locationDialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                locationDialog.dismiss();
                pendingLocationResume = true;
                PermissionDialogUtil.openLocationSettings(BleDeviceConfig1Activity.this);
            }
        });
    }

    /**
     * Used after permanent denial: "to set" opens the app permission settings and sets
     * pendingSettingsReturn for onResume.
     */
    private void showLocationSettingsDialog() {
        if (locationDialog != null) {
            locationDialog.dismiss();
            locationDialog = null;
        }
        locationDialog = new CustomizeDialog(BleDeviceConfig1Activity.this);
        locationDialog.setDialogTitleText(getString(R.string.location_permission_no_get_tips));
        locationDialog.setMultipleBtnText(getString(R.string.cancel), getString(R.string.to_set));
        locationDialog.setMultipleBtnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK), AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN));
        locationDialog.showMultipleBtnCustomDialog(getString(R.string.dialog_content_no_location_error), true, false, 2, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                locationDialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                locationDialog.dismiss();
                pendingSettingsReturn = true;
                PermissionDialogUtil.openAppPermissionSettings(BleDeviceConfig1Activity.this);
            }
        });
    }

    /**
     * Only onReady moves the flow on; the other callbacks log or do nothing, so a failed connect
     * ends through the timeout message.
     */
    private UartManager.UartCallback connectionListener = new UartManager.UartCallback() {
        @Override
        public void onDisconnected(BluetoothDevice device) {
            DebugLog.getDevLog().info("蓝牙连接中");
        }

        @Override
        public void onConnected(BluetoothDevice device) {
            DebugLog.getDevLog().info("蓝牙连接成功");
        }

        @Override
        public void onDataTimeout(BluetoothDevice device) {
            DebugLog.getDevLog().warn("该设备不支持蓝牙连接");
        }

        @Override
        public void onReady(BluetoothDevice device) {
            DebugLog.getDevLog().debugCaller();
            // The timeout is cancelled and this listener detached before the handshake, so later
            // link events do not restart it.
            handler.removeMessages(1);
            UartManager.getInstance().setCallback(null);
            startHandshake();
        }

        @Override
        public void onConnectFailed(BluetoothDevice device) {

        }

        @Override
        public void onRequestFinished(BluetoothDevice device) {
        }
    };
}
