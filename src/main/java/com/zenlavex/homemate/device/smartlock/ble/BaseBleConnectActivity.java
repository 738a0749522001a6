/*
 * Runs a Bluetooth LE scan-and-connect flow for lock pages through the shared BleConnectHelper,
 * and sends each helper state to an overridable hook method. Subclasses start the flow with
 * connect or connectWithCallback. The address and callback are stored so the same connect can be
 * repeated after returning from request code 2001, or from the app-permission or location settings
 * screens. onResume spots those returns through the checkingCoarseLocation and
 * waitingLocationSettings flags. The helper is released in onStop, so every retry rebuilds it
 * through initConnectHelper. Failure hooks share one dialog field, and a device reported
 * unavailable triggers a delete request to the server.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.frame.BleAdapterHelper;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.device.smartlock.helper.BleConnectHelper;
import com.zenlavex.homemate.model.DeleteDeviceRequest;
import com.zenlavex.homemate.util.PermissionDialogUtil;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.PermissionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.custom.ProgressDialogFragment;
import com.zenlavex.homemate.view.custom.dialog.ButtonColorStyle;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

/**
 * <p>
 * 蓝牙连接基类
 */
public class BaseBleConnectActivity extends BaseActivity implements ProgressDialogFragment.OnCancelClickListener {
    /**
     * The one dialog in use. Each show method dismisses and replaces it, and onResume only retries
     * the connect when this is null or no longer showing.
     */
    protected CustomizeDialog dialog;
    /**
     * Subclasses assign this after inflating their layout. showLoadProgress and hideLoadProgress
     * do nothing while it is null.
     */
    protected NavigationBar navigationBar;
    private BleAdapterHelper bleScanner;
    /**
     * Obtained lazily from BleConnectHelper.getInstance() and set back to null by
     * releaseConnectHelper, so the next use must go through initConnectHelper again.
     */
    private BleConnectHelper bleConnectHelper;
    /**
     * 扫描回调
     */
    private BleConnectHelper.ConnectCallback scanCallback;
    protected Device device;
    /**
     * Last address passed to connectWithCallback. It is reused when the flow restarts from
     * onActivityResult or onResume.
     */
    private String bleAddress;
    private boolean checkingCoarseLocation;  //是否检测申请coarse location权限
    private boolean waitingLocationSettings;  //是否检测位置服务打开
    /**
     * Set only for classes whose name contains CommonBleConnectActivity's name, by
     * onPermissionDenied; the next onResume then closes the page.
     */
    private boolean permissionDenied;  //拒绝了权限
    /**
     * Runtime simple class name of the concrete subclass. It is matched by substring against
     * CommonBleConnectActivity to decide whether failures auto-close the page.
     */
    private String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses read this field. onResume replaces it with the latest database row for the
        // same extAddr, or null.
        device = (Device) getIntent().getSerializableExtra("device");
        activityName = this.getClass().getSimpleName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 2001, RESULT_OK repeats the stored connect and any other result closes
        // the page.
        if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                // bleConnectHelper may have been released and nulled in onStop while another
                // screen was in front, so it is rebuilt before use.
                initConnectHelper();
                bleConnectHelper.connect(BaseBleConnectActivity.this, bleAddress, scanCallback);

            } else {
                BaseBleConnectActivity.this.finish();
            }
        }
    }

    /**
     * 确保创建了BleScanner工具类
     */
    private void ensureBleScanner() {
        if (bleScanner == null) {
            bleScanner = new BleAdapterHelper();
        }
    }

    /**
     * 创建BleConnectHelper工具类并设置状态监听
     */
    private void initConnectHelper() {
        // The listener is reassigned on every call, so calling this again just re-points the
        // singleton's callbacks at this activity.
        if (bleConnectHelper == null) {
            bleConnectHelper = BleConnectHelper.getInstance();
        }
        // Connect fail, interrupt and error all go to the same onConnectFailed hook; the other
        // states each have their own hook.
        bleConnectHelper.setScanStateListener(new BleConnectHelper.ScanStateListener() {
            @Override
            public void onUnsupported() {
                onBleNotSupported();  //手机不支持BLE
            }

            @Override
            public void onScanRequired() {
                startBleScan();
            }

            @Override
            public void onScanFailed() {
                // Closes any UART link before showing the error toast.
                UartManager.getInstance().disconnect();
                showScanStartError();  //蓝牙错误
            }

            @Override
            public void onReady() {
                onBleReady();
            }

            @Override
            public void onDenied() {
                onPermissionDenied();  //拒绝了定位权限
            }

            @Override
            public void onLocationOff() {
                onLocationPermissionMissing();  //定位缺失，未开启
            }

            @Override
            public void onConnectFail() {
                onConnectFailed();  //连接失败
            }

            @Override
            public void onConnectInterrupt() {
                onConnectFailed();
            }

            @Override
            public void onConnectError() {
                onConnectFailed();
            }

            @Override
            public void onUnavailable() {
                onDeviceUnavailable();
            }

            @Override
            public void onFinished() {
                onConnectEnd();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, the helper has no listener pointing at the stopped activity, and any later
        // connect must call initConnectHelper first.
        releaseConnectHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionDenied) {//拒绝授权后不再申请权限
            DebugLog.getInstance().debug("点击了拒绝权限，直接关闭该页面");
            // isReturnToMain is false by default. Subclasses returning true also finish every
            // activity except MainActivity.
            if (isReturnToMain()) {
                ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
            }
            finish();
            return;
        }
        // Reloads device by extAddr on each resume. A type-107 device with an empty blue address
        // is set to null instead, and a missing database row also gives null; either way the page
        // closes below.
        if (device != null) {
            if (DeviceCapabilities.isType107Device(device) && StringUtil.isEmpty(device.getBlueExtAddr())) {
                DebugLog.getInstance().error("该T1门锁蓝牙地址为空：" + device);
                device = null;
            } else {
                device = DeviceDao.getInstance().getLatestDeviceByColumn("extAddr", device.getExtAddr());
            }
        }
        if (device == null) {
            DebugLog.getInstance().error("该页面device不允许为空");
            finish();
        } else {
            // Only one flag is acted on per resume, and it is cleared before the check, so a later
            // resume does not repeat the retry.
            if (checkingCoarseLocation) {
                checkingCoarseLocation = false;
                waitingLocationSettings = false;
                // If a dialog is still showing, the flags are already cleared and nothing is
                // retried.
                if (dialog == null || !dialog.isShowing()) {
                    //权限已经获得
                    if (PermissionUtil.hasAppPermission("android.permission.ACCESS_COARSE_LOCATION")) {
                        initConnectHelper();
                        bleConnectHelper.connect(BaseBleConnectActivity.this,
                                bleAddress, scanCallback);
                    } else {
                        DebugLog.getInstance().error("位置权限没有打开，无法继续扫描");
                        // The substring test restricts auto-closing to classes named like
                        // CommonBleConnectActivity. Other subclasses stay open with no connect
                        // attempt.
                        if (!TextUtils.isEmpty(activityName)
                                && activityName.contains(CommonBleConnectActivity.class.getSimpleName())) {
                            if (isReturnToMain()) {
                                ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
                            }
                            finish();
                        }
                    }
                }
            } else if (waitingLocationSettings) {
                waitingLocationSettings = false;
                if (dialog == null || !dialog.isShowing()) {
                    //判断位置服务是否打开
                    if (PermissionDialogUtil.isLocationEnabled(this)) {
                        //位置服务已经打开
                        initConnectHelper();
                        bleConnectHelper.connect(BaseBleConnectActivity.this,
                                bleAddress, scanCallback);
                    } else {
                        //位置服务没有打开
                        DebugLog.getInstance().error("位置权限被关闭，无法继续扫描");
                        if (!TextUtils.isEmpty(activityName)
                                && activityName.contains(CommonBleConnectActivity.class.getSimpleName())) {
                            if (isReturnToMain()) {
                                ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
                            }
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * 释放BleConnectHelper工具类
     */
    protected void releaseConnectHelper() {
        // A second call finds the field null and does nothing.
        if (bleConnectHelper != null) {
            bleConnectHelper.release();
            bleConnectHelper.setScanStateListener(null);
            bleConnectHelper = null;
        }
    }

    @Override
    public void onCancelClick(View view) {
    }

    /**
     * 扫描并连接
     *
     * @param bleAddress 蓝牙MAC
     */
    protected void connect(final String bleAddress) {
        // The null callback is also stored in scanCallback, so restarts from settings or the
        // Bluetooth prompt run without a callback.
        connectWithCallback(bleAddress, null);
    }

    /**
     * 扫描并连接
     *
     * @param bleAddress 蓝牙MAC
     * @param callback   扫描回调
     */
    protected void connectWithCallback(final String bleAddress, BleConnectHelper.ConnectCallback
            callback) {
        // Stored before connecting, so onActivityResult and onResume can repeat exactly this
        // connect.
        this.bleAddress = bleAddress;
        this.scanCallback = callback;
        initConnectHelper();
        bleConnectHelper.connect(this, bleAddress, callback);
    }

    /**
     * 弹窗提示连接失败
     */
    private void showConnectFailDialog() {
        // Dismisses and drops any earlier dialog so only one is on screen.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        hideLoadProgress();
        dialog = new CustomizeDialog(BaseBleConnectActivity.this);
        // Not cancelable, so only the button closes it; the button then runs the
        // onFailDialogDismissed hook.
        dialog.setCancelable(false);
        dialog.showSingleBtnDialog(getString(R.string.dialog_content_ble_connect_fail),
                new OnBtnClickL[]{new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        onFailDialogDismissed();
                    }
                }});

    }

    /**
     * 弹窗提示手机不支持蓝牙
     */
    private void showNotSupportedDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        hideLoadProgress();
        dialog = new CustomizeDialog(BaseBleConnectActivity.this);
        dialog.setCancelable(false);
        dialog.setDialogTitleText(getString(R.string.dialog_title_ble_not_suport));
        dialog.showSingleKnowBtnDialog(getString(R.string.dialog_content_ble_not_suport));
        // The button listener is attached after the dialog is shown; it dismisses the dialog and
        // runs onFailDialogDismissed.
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                onFailDialogDismissed();
            }
        });
    }

    /**
     * loading转动
     */
    protected void showLoadProgress() {
        if (navigationBar != null) {
            navigationBar.showLoadProgressBar();
        }
    }

    /**
     * loading取消
     */
    protected void hideLoadProgress() {
        if (navigationBar != null) {
            navigationBar.cancelLoadProgressBar(true);
        }
    }

    // 以下方法是hook实现，根据不同蓝牙需求提交不同实现

    /**
     * 手机不支持蓝牙
     */
    protected void onBleNotSupported() {
        // Default hook implementations follow; subclasses override them to add their own
        // behaviour, and most call super.
        showNotSupportedDialog();
    }

    /**
     * 开始扫描
     */
    protected void startBleScan() {
        ensureBleScanner();
        // The scanner helper is created on first use by ensureBleScanner and asked to request
        // Bluetooth enabling from this activity.
        bleScanner.requestEnableBluetooth(this);
    }

    /**
     * 扫描失败
     */
    protected void showScanStartError() {
        ToastUtil.showToast(getString(R.string.ble_start_scan_error));
    }

    /**
     * 拒绝权限
     */
    protected void onPermissionDenied() {
        DebugLog.getInstance().error("permission denied");
        // A true result leads to the in-app dialog pointing at app settings. A false result shows
        // a toast and, for CommonBleConnectActivity-named classes, sets permissionDenied so the
        // next onResume closes the page.
        boolean shouldShowLocationPermission = PermissionUtil.hasPermission(this,
                "android.permission.ACCESS_COARSE_LOCATION");
        if (shouldShowLocationPermission) {
            DebugLog.getInstance().error("拒绝了权限并禁止再次弹出权限申请框");
            showCoarseLocationDialog();
        } else {
            ToastUtil.showToast(getString(R.string.no_location_permission));
            if (!TextUtils.isEmpty(activityName)
                    && activityName.contains(CommonBleConnectActivity.class.getSimpleName())) {
                permissionDenied = true;
            }
        }
    }

    /**
     * 检测位置服务设置
     */
    protected void onLocationPermissionMissing() {
        showLocationSettingsDialog();
    }

    /**
     * 连接失败
     */
    protected void onConnectFailed() {
        UartManager.getInstance().disconnect();  //关闭失败的
        showConnectFailDialog();
    }

    /**
     * 点击弹窗确认
     */
    protected void onFailDialogDismissed() {
    }

    /**
     * 蓝牙启动成功，可正常使用
     */
    protected void onBleReady() {
    }

    /**
     * 连接流程结束
     */
    protected void onConnectEnd() {
    }

    /**
     * 设备不可用
     */
    protected void onDeviceUnavailable() {
        UartManager.getInstance().disconnect();  //关闭不可用的
        // The unavailable device is removed on the server; UART is closed first.
        verifyDevice();  //请求删除设备
    }

    /**
     * 子类重写
     *
     * @return 是否返回首页
     */
    protected boolean isReturnToMain() {
        // Default is false, so failures close only the current page.
        return false;
    }

    /**
     * 检测位置服务设置栏
     */
    protected void showLocationSettingsDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        hideLoadProgress();
        dialog = new CustomizeDialog(BaseBleConnectActivity.this);
        dialog.setDialogTitleText(getString(R.string.location_permission_no_get_tips));
        dialog.setMultipleBtnText(getString(R.string.cancel),
                getString(R.string.to_set));
        dialog.setMultipleBtnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK),
                AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN));

        // The left button closes the page for CommonBleConnectActivity-named classes. The right
        // button sets waitingLocationSettings and opens the system location settings, so onResume
        // retries the connect once location services are on.
        dialog.showMultipleBtnCustomDialog(
                getString(R.string.dialog_content_no_location_error), true, false, 2, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        DebugLog.getInstance().error("getClass().getSimpleName():" + getClass().getSimpleName());
                        if (!TextUtils.isEmpty(activityName)
                                && activityName.contains(CommonBleConnectActivity.class.getSimpleName())) {
                            if (isReturnToMain()) {
                                ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
                            }
                            finish();
                        }
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        waitingLocationSettings = true;
                        PermissionDialogUtil.openLocationSettings(BaseBleConnectActivity.this);
                    }
                });
    }

    /**
     * Created once and reused for every delete. stopProcessResult is called before each new
     * deleteDevice.
     */
    DeleteDeviceRequest resultRequest;

    /**
     * 请求删除该设备
     */
    private void verifyDevice() {
        if (resultRequest == null) {
            resultRequest = new DeleteDeviceRequest(getApplicationContext()) {
                @Override
                public void onDeleteDeviceResult(String uid, long clientId, int result) {
                    super.onDeleteDeviceResult(uid, clientId, result);
                    // Result 0 takes the removal path: it shows code 26, drops the UART link and
                    // returns to MainActivity. Any other result only shows its error code.
                    if (result == 0) {
                        ToastUtil.showErrorCode(26);
                        UartManager.getInstance().disconnect();  //删除后蓝牙释放
                        ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
                        BaseBleConnectActivity.this.finish();
                    } else {
                        ToastUtil.showErrorCode(result);
                    }
                }
            };
        }
        // Stops processing of any earlier response before sending the new delete request.
        resultRequest.stopProcessResult();
        resultRequest.deleteDevice(device.getUid(), device.getUserName(), device.getDeviceId(),
                device.getExtAddr(), device.getBlueExtAddr(), device.getDeviceType());
    }

    /**
     * 检测coarse location提示弹窗
     */
    private void showCoarseLocationDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new CustomizeDialog(BaseBleConnectActivity.this);
        dialog.setDialogTitleText(getString(R.string.location_permission_no_get_tips));
        dialog.setMultipleBtnText(getString(R.string.cancel),
                getString(R.string.to_set));
        dialog.setMultipleBtnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle
                        .COLOR_BLACK),
                AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN));
        dialog.showMultipleBtnCustomDialog(
                getString(R.string.dialog_content_no_location_error), true, false, 2, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        DebugLog.getInstance().error("getClass().getS1impleName():" + getClass().getSimpleName());
                        if (!TextUtils.isEmpty(activityName)
                                && activityName.contains(CommonBleConnectActivity.class.getSimpleName())) {
                            if (isReturnToMain()) {
                                ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
                            }
                            finish();
                        }
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        // Setting the flag before leaving makes onResume check
                        // ACCESS_COARSE_LOCATION on return, and reconnect if it is now granted.
                        checkingCoarseLocation = true;
                        PermissionDialogUtil.openAppPermissionSettings(BaseBleConnectActivity.this);
                    }
                });
    }
}
