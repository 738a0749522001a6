/*
 * Runs the lock-to-hub setup step over an already connected BLE link, in one of two modes picked
 * by the "set_wifi_ssid" extra. In Wi-Fi mode it waits for the hub's SSID report and then binds
 * the hub by the uid in that report, retrying through GatewayAddManager. Otherwise it opens Zigbee
 * joining on the hub, then on the lock over BLE, and waits for the lock to show up in the device
 * search. Handler message 1 is a per-second countdown that ends in a failure dialog, deferred
 * while paused. Both modes finish in navigateIfDeviceAdded, which opens SmartLockActivity once the
 * local table holds a fitting row, or requests one reload that onRefresh re-checks.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.BleDeviceJoiner;
import com.zenlavex.homemate.ble.PropertyReportManager;
import com.zenlavex.homemate.ble.ZigbeeHostQuerier;
import com.zenlavex.homemate.ble.listener.SetSsidReportListener;
import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.lock.response.SetSsidReport;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.data.ErrorMessageResolver;
import com.zenlavex.homemate.device.hub.addhub.AddHubBean;
import com.zenlavex.homemate.device.manage.add.AddZigBeeActivity;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.UserPermissionSender;
import com.zenlavex.homemate.model.DeviceSearchRequest;
import com.zenlavex.homemate.model.devicejoin.DeviceJoining;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.gateway.AddHubListener;
import com.zenlavex.homemate.model.gateway.GatewayAddManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.prefs.WifiPasswordStore;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

/**
 * 蓝牙连接主机
 */
public class BleDeviceConfig2Activity extends BaseActivity {

    //绑定主机重试的次数
    static int hubRetryCount = 3;
    /**
     * Rotating indicator; bound only when the BLE link is connected, which is why the animation
     * helpers null-check it.
     */
    private ImageView pointImage;
    private ImageView deviceImage;
    /**
     * Shows the remaining seconds on each tick; after a final hub-bind failure showResetHint turns
     * it into a red, underlined, clickable link to the reset guide.
     */
    private TextView countDownText;
    private TextView tipsText;
    private Animation rotateAnimation;
    private Button cancelButton;
    /**
     * Its visibility also acts as a once-only flag: after showSearchError makes it visible, later
     * errors are ignored.
     */
    private Button finishButton;
    /**
     * Failure dialog; showConfigFailDialog dismisses any showing one before building a new one.
     */
    private CustomizeDialog dialog;
    /**
     * Lock from the "device" extra; its blue ext address is checked for the live BLE link, and its
     * extAddr is matched against found devices and local rows.
     */
    private Device device;

    /**
     * Hub-side Zigbee join; set to null after error 44, so stopDeviceJoin then skips closing it.
     */
    private DeviceSearchRequest zigbeeJoinController;
    /**
     * Created lazily in startBindAlarm and reused by the 3-second retry runnables posted from
     * onAddHubFail.
     */
    private GatewayAddManager addHubController;
    /**
     * Holds only the latest BleDeviceJoiner; each startDeviceJoin cancels the previous one, so a
     * close request (type 1) also cancels a still pending open request.
     */
    BleDeviceJoiner bleJoinController;

    //是设置wifi到主机，还是连接zigbee设备
    private boolean setWifiSsid;
    /**
     * 指示是否已添加主机
     */
    private boolean hubAdded = false;
    /**
     * 指示是否开始绑定主机
     */
    private boolean hubBindStarted = false;

    /**
     * 是否处于暂停状态
     */
    private boolean paused = false;

    /**
     * 用于更新倒数计时的时间，60秒
     */
    private int countdownSeconds = 60;
    /**
     * 是否已超时
     */
    private boolean timedOut = false;

    /**
     * Wi-Fi credentials from the intent; WifiPasswordStore saves them only after the hub reports
     * status 19 or 20.
     */
    private String oldSsid;

    private String password;

    /**
     * 是否已重新加载表（加载设备）
     */
    private boolean tablesLoadRequested = false;

    /**
     * 查询次数
     */
    private int queryCount;

    /**
     * Created on the first successful BLE open and then reused; stopDeviceJoin stops it.
     */
    private DeviceJoining deviceSearcher;

    private PairingCallback pairingCallback;

    /**
     * At most one live querier; startZigbeeQuery stops the old one before starting a new one.
     */
    ZigbeeHostQuerier zigbeeQuery;

    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity. Message 1
     * is the countdown tick; message 2 is a Zigbee status poll.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DebugLog.getLockLogger().info("countdownTime:" + countdownSeconds);
                    // The post-decrement compares the old value. From 60 the test passes, the
                    // field becomes 59 and "59" is shown. When the old value is 0 the test fails,
                    // the field becomes -1 and the timeout branch runs, about 60 ticks (150 in
                    // Wi-Fi mode) after the first message. The -1 also blocks the retries in
                    // onAddHubFail, which need countdownSeconds > 0.
                    if (countdownSeconds-- > 0) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                        countDownText.setVisibility(View.VISIBLE);
                        countDownText.setText(countdownSeconds + getString(R.string.time_second));
                    } else {//超时
                        // Timeout shows or defers the failure dialog and closes all joining.
                        // Unregistering the SSID listener keeps a late report from starting a hub
                        // bind.
                        stopRotateAnimation();
                        onConfigTimeout();
                        stopDeviceJoin();
                        //注销监听
                        PropertyReportManager.getInstance().unregisterPropertyReportListener(setSsidListener);
                    }
                    break;
                case 2:
                    // Each poll builds a fresh querier, and its listener handles a single
                    // response.
                    startZigbeeQuery(new ZigbeeHostQuerier.Listener() {
                        @Override
                        public void onZigbeeStatus(int status, int networkStatus, int paired) {
                            DebugLog.getLockLogger().debug("第" + queryCount + "次查询zigbee组网状态：" + status + ",nwkStatus:" + networkStatus + ",paired:" + paired);
                            // Dropping any queued poll and stopping the querier means only this
                            // response decides the next step.
                            handler.removeMessages(2);
                            if (zigbeeQuery != null) {
                                zigbeeQuery.stop();
                            }
                            queryCount++;
                            // Lock-side join (type 0) starts either when the host reports status 0
                            // with networkStatus 23, or on the fifth response (queryCount goes 1
                            // to 5, and 5 > 4). Both branches send the user permission first;
                            // otherwise it polls again after 2 seconds.
                            if (status == 0 && networkStatus == 23) {
                                UserPermissionSender.sendUserPermission(device.getUid(), userName, device.getDeviceId(), 0);
                                startDeviceJoin(0);
                            } else if (queryCount > 4) {
                                UserPermissionSender.sendUserPermission(device.getUid(), userName, device.getDeviceId(), 0);
                                startDeviceJoin(0);
                            } else {
                                handler.sendEmptyMessageDelayed(2, 2000);
                            }
                        }

                        @Override
                        public void onSetSsidReport(int status, String errorResult, int networkStatus, int paired) {

                        }
                    });

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_bind_activity);
        Intent intent = getIntent();
        device = (Device) intent.getSerializableExtra("device");
        setWifiSsid = intent.getBooleanExtra("set_wifi_ssid", false);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.tran), true);
        if (setWifiSsid) {//设置wifi
            oldSsid = intent.getStringExtra("oldSSID");
            password = intent.getStringExtra("password");
            // Wi-Fi mode gets a 150-second countdown. The listener is registered before the
            // connection check, and onDestroy unregisters it even when the activity finishes at
            // once.
            countdownSeconds = 150;
            PropertyReportManager.getInstance().registerPropertyReportListener(setSsidListener);
        }
        // Views and the countdown start only if UartManager reports the lock's BLE address as
        // connected; otherwise the activity finishes with every view field still null.
        if (UartManager.getInstance().isConnected(device.getBlueExtAddr())) {
            setupViews();
        } else {
            DebugLog.getLockLogger().error("the ble is not connected");
            finish();
        }
    }


    private void setupViews() {
        bindViews();
    }

    private void bindViews() {
        pointImage = (ImageView) findViewById(R.id.pointImageView);
        deviceImage = (ImageView) findViewById(R.id.deviceImageView);
        rotateAnimation = AnimationUtils.loadAnimation(mAppContext, R.anim.rotate_0_to_360_slow);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        countDownText = (TextView) findViewById(R.id.countDownTextView);
        tipsText = (TextView) findViewById(R.id.tipsTextView);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        finishButton = (Button) findViewById(R.id.finishButton);
        cancelButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // The first tick is sent at once so the countdown text shows without a one-second delay.
        handler.sendEmptyMessage(1);
        // In Wi-Fi mode nothing is sent from here, and progress waits on the hub's SSID report.
        // Otherwise, if the current family has devices, hub joining opens and its onOpenSuccess
        // starts the BLE join. With neither, only the countdown runs and ends in a timeout.
        if (setWifiSsid) {
            deviceImage.setImageResource(R.drawable.pic_bg_equipment_lock);
            tipsText.setText(R.string.ble_lock_hub_connect_wifi);
            startRotateAnimation();
        } else if (FamilyManager.hasCurrentFamilyDevices()) {
            createZigbeeJoinController();
            deviceImage.setImageResource(R.drawable.pic_bg_equipment_lock);
            zigbeeJoinController.open(familyId, device.getDeviceType(), true);
            startRotateAnimation();
            tipsText.setText(R.string.ble_lock_connect_hub);
        }
    }

    private void createZigbeeJoinController() {
        // A successful hub-side open starts the lock-side join (type 0). The static
        // AddZigBeeActivity.isJoining mirrors the open and closed state.
        zigbeeJoinController = new DeviceSearchRequest(mContext, familyId) {

            @Override
            public void onOpenSuccess() {
                AddZigBeeActivity.isJoining = true;
                startDeviceJoin(0);
            }

            @Override
            public void onCloseSuccess() {
                AddZigBeeActivity.isJoining = false;
            }

            @Override
            public void onError(int errorCode) {
                // Error 44 gets its own dialog instead of the inline error. Removing message 1
                // stops the countdown, so no timeout dialog replaces it.
                if (errorCode == 44) {
                    stopRotateAnimation();
                    zigbeeJoinController = null;
                    handler.removeMessages(1);
                    showConfigFailDialog(getString(R.string.tip), getString(R.string.SPECIAL_VICENTER_NETWORKING));
                } else {
                    String msg = ErrorMessageResolver.getMessage(mContext, errorCode);
                    showSearchError(msg, false);
                }

            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by onConfigTimeout, which defers the failure dialog while the activity is paused.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        DebugLog.getLockLogger().info("onResume isTimeout:" + timedOut);
        // Shows a timeout that fired while paused; onConfigTimeout clears the flag when it shows
        // the dialog.
        if (timedOut) {
            onConfigTimeout();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Cancel and finish both return to SmartLockActivity with the original device object.
            case R.id.cancelButton:
                ActivityJumper.jump(this, SmartLockActivity.class, device);
                finish();
                break;
            case R.id.finishButton:
                ActivityJumper.jump(this, SmartLockActivity.class, device);
                finish();
                break;
            // Reachable only after showResetHint sets this activity as the text's click listener.
            case R.id.countDownTextView: //显示重置
                showResetGuideDialog();
                break;
        }
    }


    @Override
    public void onBarLeftClick(View v) {
        if (handler != null) {
            // Drops a queued poll before leaving; onDestroy clears the rest.
            handler.removeMessages(2);
        }
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Clearing every message and callback stops the countdown and any pending 3-second
            // hub-bind retry after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        stopRotateAnimation();
        // stopDeviceJoin sends a close request through a new BleDeviceJoiner; the next line only
        // drops the field's reference to it.
        stopDeviceJoin();
        bleJoinController = null;
        PropertyReportManager.getInstance().unregisterPropertyReportListener(setSsidListener);
    }

    private void showConfigFailDialog(String title, String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CustomizeDialog(this);
        // An empty title or a blank message falls back to the generic lock-add-failure strings.
        dialog.setDialogTitleText(StringUtil.isEmpty(title) ? getString(R.string.add_device_fail_title) : title);
        dialog.showSingleBtnDialog(StringUtil.isBlank(msg) ? getString(R.string.dialog_content_ble_lock_add_fail) : msg, true,
                new OnBtnClickL[]{new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        ActivityJumper.jump(BleDeviceConfig2Activity.this, SmartLockActivity.class, device);
                        finish();
                    }
                }}

        );

    }

    /**
     * 开始或关闭组网
     *
     * @param type
     */

    private void startDeviceJoin(final int type) {

        // Cancelling first means an older request's listener no longer drives this screen.
        if (bleJoinController != null) {
            bleJoinController.cancel();
            bleJoinController = null;
        }
        bleJoinController = new BleDeviceJoiner();
        bleJoinController.setJoinListener(new BleDeviceJoiner.JoinListener() {
            @Override
            public void onJoinResult(int status) {
                DebugLog.getLockLogger().info("requestDeviceJoin joinCommand:" + type);
                // Only open requests (type 0) act on the result. Status 0 starts the device search
                // in the current family, and any other status is handled as a timeout. Close
                // results are only logged.
                if (type == 0) {//打开配网
                    if (status == 0) {//配网成功
                        startDeviceSearch(FamilyManager.getCurrentFamilyId(), true);
                    } else {//超时
                        stopRotateAnimation();
                        // stopDeviceJoin calls startDeviceJoin(1), which cancels and replaces the
                        // joiner whose callback is running now.
                        stopDeviceJoin();
                        handler.removeMessages(1);
                        onConfigTimeout();
                    }
                } else {
                    DebugLog.getLockLogger().error("requestDeviceJoin " + type + " result:" + status);
                }

            }
        });
        bleJoinController.requestJoin(type);
    }

    private void startZigbeeQuery(ZigbeeHostQuerier.Listener onZigbeeQueryListener) {
        if (zigbeeQuery != null) {
            zigbeeQuery.stop();
            zigbeeQuery = null;
        }
        zigbeeQuery = new ZigbeeHostQuerier();
        if (onZigbeeQueryListener != null) {
            zigbeeQuery.setListener(onZigbeeQueryListener);
        }
        zigbeeQuery.start();
    }

    /**
     * 配置结果
     *
     * @param msg
     */
    private void onConfigResult(String msg) {
        // An empty uid in the report ends in the failure dialog. hubBindStarted makes only the
        // first report with a uid start the bind, even if reports with status 19 and 20 both
        // arrive.
        if (TextUtils.isEmpty(msg)) {
            showConfigFailDialog(getString(R.string.dialog_title_ble_config_fail), getString(R.string.dialog_content_ble_config_fail));
        } else {
            if (!hubBindStarted) {
                hubBindStarted = true;
                startBindAlarm(msg);
            }
        }
    }


    private SetSsidReportListener setSsidListener = new SetSsidReportListener() {

        @Override
        public void onReport(SetSsidReport report) {
            DebugLog.getLockLogger().debug("OnSetSsidReportListener::onPropertyReport::" + report);
            // Statuses 19 and 20 are the only ones acted on; message 18 is removed before the
            // result is handled.
            if (report != null && (report.getStatus() == 19 || report.getStatus() == 20)) {
                handler.removeMessages(18);
                // The password is stored under the SSID passed in, not one read from the report.
                WifiPasswordStore.savePassword(getApplicationContext(), oldSsid, password);
                String msg = report.getUid();
                tipsText.setText(R.string.ble_lock_config_hub);
                onConfigResult(msg);
            }
        }
    };

    /******************************************************************************************
     * 绑定主机
     ******************************************************************************************/

    /**
     * 启动绑定主机
     */
    private void startBindAlarm(final String uid) {
        // The static counter is reset on each bind start, allowing three retries for error codes
        // 109, 117 and 27.
        hubRetryCount = 3;
        DebugLog.getCommonLogger().error("startBindAlarm()");
        if (addHubController == null) {
            addHubController = new GatewayAddManager(mContext);
        }

        addHubController.setListener(new AddHubListener() {


            @Override
            public void onAddHubSuccess(String uid) {
                DebugLog.getCommonLogger().error("onAddHubSuccess()-uid = " + uid);
                // hubAdded makes success handled once, and onAddHubFail checks it too, so retries
                // stop after success.
                if (!hubAdded && !isFinishingOrDestroyed()) {
                    hubAdded = true;

                    // Sets the last logged-in user's status to 0 before the device lookup.
                    UserPrefs.setUserStatus(mAppContext, UserPrefs.getLastLoginUserName(mAppContext), 0);
                    DebugLog.getLockLogger().debug("绑定主机成功，主动去读表拿到最新的device对象");
                    navigateIfDeviceAdded();//绑定主机成功，主动去读表拿到最新的device对象
                }
            }

            @Override
            public void onAddHubFail(final String uid, int errorID) {
                DebugLog.getCommonLogger().error("onAddHubFail()-uid = " + uid + " result = " + errorID);
                if (!hubAdded && !isFinishingOrDestroyed()) {
                    // Trace: from 3, matching failures lower the counter to 2, 1 and 0, each
                    // retrying after 3 s. The fourth, seen with 0, shows the error. Codes 109 and
                    // 27 pass isRetry, which keeps the countdown text visible for the reset link.
                    // Other codes never lower the counter and retry while time remains.
                    if ((errorID == 109 || errorID == 117 || errorID == 27) && hubRetryCount == 0) {
                        String msg = ErrorMessageResolver.getMessage(mContext, errorID);
                        boolean isRetry = (errorID == 109 || errorID == 27);
                        showSearchError(msg, isRetry);
                        showResetHint();
                    } else {
                        if ((errorID == 109 || errorID == 117 || errorID == 27) && hubRetryCount >= 0) {
                            hubRetryCount--;
                        }
                        // After a timeout the countdown is -1, so no more retries are scheduled.
                        if (countdownSeconds > 0) {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    DebugLog.getCommonLogger().error("onAddHubFail()-继续绑定uid = " + uid);
                                    AddHubBean addHubBean = new AddHubBean();
                                    addHubBean.setUid(uid);
                                    addHubController.addHub(addHubBean, true);
                                }
                            }, 3000);
                        }
                    }
                }
            }
        });
        // With an empty uid no bind is attempted; a data reload runs instead.
        if (!TextUtils.isEmpty(uid)) {
            AddHubBean addHubBean = new AddHubBean();
            addHubBean.setUid(uid);
            addHubController.addHub(addHubBean, false);
        } else {
            DataLoader.getInstance(getApplicationContext()).load();
            DebugLog.getCommonLogger().error("startBindAlarm()-entityDevice is null.");
        }
    }


    /*****************************************************************************************************
     * 组网
     *****************************************************************************************************/
    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        DebugLog.getLockLogger().info("======onRefresh======");
        // Acts only when the device table has been loaded, which completes the reload requested by
        // navigateIfDeviceAdded.
        if (!isFinishingOrDestroyed() && isLoadedTables(event, "device")) {
            navigateIfDeviceAdded();
        }
    }

    private Device findExistingDevice(Device searchDevice) {
        // Takes the latest row with the same extAddr. It counts only if it has a BLE ext address
        // and its uid passes DeviceCapabilities.isGatewayUid; otherwise the result is null.
        Device foundDevice = DeviceDao.getInstance().getLatestDeviceByColumn("extAddr", searchDevice.getExtAddr());
        DebugLog.getLockLogger().debug("isContainDeviceLocal:" + foundDevice);
        // 检查是否存在Device本地表中
        if (foundDevice == null || StringUtil.isEmpty(foundDevice.getBlueExtAddr())
                || !DeviceCapabilities.isGatewayUid(getApplicationContext(), foundDevice.getUid())) {
            return null;
        }
        return foundDevice;
    }

    /**
     * 清理活动栈，检查Device是否已存在
     */
    private void navigateIfDeviceAdded() {
        // When found, opens the lock page with the fresh row and finishes both setup activities on
        // the stack. When not found, requests one reload; tablesLoadRequested and isLoading stop
        // repeat loads, and later checks rely on onRefresh.
        Device existingDevice = findExistingDevice(device); // 查询设备
        if (existingDevice != null) { // 设备已存在
            ActivityJumper.jump(this, SmartLockActivity.class, existingDevice);
            ActivityStack.getInstance().finishActivityByName(BleSsidConfigActivity.class.getName());
            ActivityStack.getInstance().finishActivityByName(AddAlarmGateWayActivity.class.getName());
            finish();
        } else {
            if (!tablesLoadRequested && !DataLoader.getInstance(getApplicationContext()).isLoading()) {
                DataLoader.getInstance(getApplicationContext()).load();
                tablesLoadRequested = true;
            }
        }
    }


    private void onConfigTimeout() {
        DebugLog.getLockLogger().info("timeout isPaused:" + paused);
        // While paused only timedOut is set, and onResume shows the dialog later. Title and
        // message depend on the mode.
        if (!paused) {
            timedOut = false;
            if (setWifiSsid) {
                showConfigFailDialog(getString(R.string.dialog_title_ble_config_fail), getString(R.string.dialog_content_ble_config_fail));
            } else {
                showConfigFailDialog(getString(R.string.dialog_title_ble_connect_hub_fail), getString(R.string.dialog_content_ble_connect_hub_fail));
            }
        } else {
            timedOut = true;
        }
    }

    private void startRotateAnimation() {
        if (pointImage != null && rotateAnimation != null) {
            pointImage.startAnimation(rotateAnimation);
        }
    }

    private void stopRotateAnimation() {
        if (pointImage != null) {
            pointImage.clearAnimation();
        }
    }


    /**
     * Called with the current family id as msg. The searcher and its callback are created once and
     * share the lifetime of the screen.
     */
    private void startDeviceSearch(String msg, boolean clearExisting) {
        if (deviceSearcher == null) {
            deviceSearcher = new DeviceJoining(mAppContext);
            pairingCallback = new PairingCallback();
            deviceSearcher.setListener(pairingCallback);
        }

        deviceSearcher.startJoin(msg, clearExisting);

    }


    /**
     * 关闭组网
     */
    private void stopDeviceJoin() {

        DebugLog.getLockLogger().info("stopDeviceJoin");
        // Closes hub-side joining, stops the search, sends a BLE close (type 1) and clears the
        // static flag. It runs from timeouts, errors and onDestroy, so it may run more than once,
        // each time sending another close request.
        if (zigbeeJoinController != null) {
            zigbeeJoinController.close();
        }
        if (deviceSearcher != null) {
            deviceSearcher.stopJoin(true);
        }
        startDeviceJoin(1); //关闭zigbee组网
        AddZigBeeActivity.isJoining = false;
        stopRotateAnimation();
    }

    private class PairingCallback implements DeviceJoining.JoinCallback {

        @Override
        public void onDeviceFound(Device findDevice) {
            DebugLog.getCommonLogger().info("onNewDevice()-device:" + findDevice);
            if (!isFinishingOrDestroyed()) {//开启了页面
                DebugLog.getLockLogger().debug("device extaddr>>>>>>" + findDevice.getExtAddr() + "," + device.getExtAddr());
                // Only the lock this screen was opened for, matched by extAddr ignoring case,
                // leads to the table check; other devices are ignored.
                if (findDevice.getExtAddr().equalsIgnoreCase(device.getExtAddr())) {
                    DebugLog.getLockLogger().debug("开启组网后绑定主机成功，主动去读表拿到最新的device对象");
                    navigateIfDeviceAdded(); //开启组网绑定主机成功，主动去读表拿到最新的device对象
                }
            }
        }

        @Override
        public void onCameraFound(CameraInfo cameraInfo) {

        }

        @Override
        public void onJoinError(int errorCode) {
            DebugLog.getCommonLogger().error("onError()-errorCode:" + errorCode + ",thread:" + Thread.currentThread());
            if (!isFinishingOrDestroyed()) {
                String msg = ErrorMessageResolver.getMessage(mContext, errorCode);
                showSearchError(msg, false);
            }
        }

        @Override
        public void onConnectStart() {
            AddZigBeeActivity.isJoining = true;
            DebugLog.getTraceLogger().trace();
        }

        @Override
        public void onConnectStop() {
            AddZigBeeActivity.isJoining = false;

            DebugLog.getTraceLogger().trace();
            // Removing message 1 stops the countdown, so no timeout dialog follows a stopped
            // connection.
            handler.removeMessages(1);
        }
    }

    private void showSearchError(String msg, boolean isRetry) {
        DebugLog.getLockLogger().debug("onSearchError:" + isRetry);
        // Countdown and animation stop on every error, even when the finish button is already
        // shown.
        handler.removeMessages(1);
        stopRotateAnimation();
        if (finishButton.getVisibility() != View.VISIBLE) {
            AddZigBeeActivity.isJoining = false;
            tipsText.setText(msg);
            // With isRetry the countdown text stays visible so showResetHint can turn it into the
            // reset link.
            if (!isRetry) {
                countDownText.setVisibility(View.GONE);
            }
            cancelButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
            // Joining is closed only on the first error, because the finish button is visible from
            // then on.
            stopDeviceJoin();
        } else {
            DebugLog.getLockLogger().debug("finishButton is visible, do nothing");
        }
    }

    /**
     * 显示重置文本
     */
    private void showResetHint() {
        // Turns the countdown text into a red, underlined link whose clicks reach onClick and then
        // showResetGuideDialog.
        countDownText.setVisibility(View.VISIBLE);
        //限制countDown点击
        countDownText.setClickable(true);
        countDownText
                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
        countDownText.setOnClickListener(this);
        countDownText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        countDownText.setText(getString(R.string.ble_lock_how_to_reset));
    }

    /**
     * 重置控制引导
     */
    public void showResetGuideDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The offsets are written into the window's own attributes object before show(), so x 0
        // and y -100 apply when the dialog appears.
        windowParams.x = 0;
        windowParams.y = -100;
        dialog.show();
        // The custom layout is set on the window after show(); the view lookups below search that
        // layout.
        window.setContentView(R.layout.add_alarm_host_dialog);
        ImageView tipImage = (ImageView) window.findViewById(R.id.tipImageView);
        // The tip image's drawable in this layout must be an AnimationDrawable, or the cast
        // throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) tipImage.getDrawable();
        animationDrawable.start();
        String topicColor = AppSettingUtil.getTopicColor();
        Button nextButton = ((Button) window.findViewById(R.id.nextButton));
        // The themed background and text color apply only when a topic color is configured;
        // otherwise the layout's own style stays.
        if (!TextUtils.isEmpty(topicColor)) {
            nextButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(mContext));
            nextButton.setTextColor(ThemeManager.getInstance().getButtonTextColor(mContext));
        }
        window.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


}
