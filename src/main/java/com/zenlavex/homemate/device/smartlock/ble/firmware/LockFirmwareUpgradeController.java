/*
 * Drives a firmware-upgrade panel inside a supplied root layout. It asks the shared
 * FirmwareVersionChecker for available firmware, shows the outcome as a status line, and takes the
 * user through two confirmation dialogs before passing the upgrade list to the shared
 * SmartLockOtaManager. The constructor registers this instance as listener on both singletons. The
 * upgrade-state callbacks compare the manager's device with this controller's device before
 * touching the panel. Every view change goes as a Message to uiHandler, where what 1 turns a
 * percentage into text, 2 shows a two-line upload notice and 3 shows one sized status line.
 * Callers set upgradeType and requestedUpgradeInfos before checkUpdate; a non-empty requested list
 * skips the server query.
 */
package com.zenlavex.homemate.device.smartlock.ble.firmware;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.ble.frame.BleDeviceUtils;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.NetworkUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.DialogFragmentTwoButton;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import java.util.List;

/**
 * Listens in three roles: taps on the root layout open the upgrade dialog, UpgradeListener
 * receives OTA state from the manager, and CheckListener receives query results from the checker.
 */
public class LockFirmwareUpgradeController implements View.OnClickListener, SmartLockUpgrade.UpgradeListener, FirmwareVersionChecker.CheckListener {

    private TextView nowVersionText;
    private TextView updateText;
    private TextView updateTipText;
    private TextView updateStepText;
    private TextView showVersionText;
    private TextView currentVersionText;
    /**
     * Both layouts are widened to MATCH_PARENT whenever a what-2 message shows the two-line upload
     * notice.
     */
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;

    private BaseActivity activity;
    private Device device;
    private RelativeLayout rootLayout;
    /**
     * Parsed once from app settings; it is the default color for what-3 status text whose arg1 is
     * 0, and the color of the upload headline.
     */
    private int topicColor;
    /**
     * Kept and reused across showUpdateDialog calls, so its isAdded check stops a second tap from
     * showing it twice.
     */
    private DialogFragmentTwoButton upgradeDialog;
    private FirmwareVersionChecker firmwareQuery;
    /**
     * Shared singleton whose getDevice is the device currently held for upgrade; isSameDevice and
     * the confirm dialog compare it with device.
     */
    private SmartLockOtaManager lockUpgradeManager;

    /**
     * Assigned on every successful onVersionLoaded, even to null. It is cleared by what-3 messages
     * with arg2 == 1, and an empty list makes showUpdateDialog re-query instead of prompting.
     */
    private List<FirmwareUpGrateInfo> upgradeInfos;//从服务器查询到的升级信息
    /**
     * Set back to null whichever button of the connect dialog is pressed, so a forced request is
     * acted on at most once.
     */
    private List<FirmwareUpGrateInfo> requestedUpgradeInfos;//外部传递进来的固件升级请求
    /**
     * Only consulted together with a non-empty requestedUpgradeInfos, where FORCE_TYPE makes the
     * connect dialog uncancelable and makes Cancel close the activities.
     */
    private int upgradeType;//升级方式
    /**
     * 类型：int.
     * <p>
     * 说明：强制升级.
     */
    public static final int FORCE_TYPE = 1;

    /**
     * All views are looked up once from rootLayout, so that layout must contain every id used
     * here. Both singletons receive this instance as listener before any query can be started.
     */
    public LockFirmwareUpgradeController(BaseActivity activity, Device device, RelativeLayout rootLayout) {
        this.activity = activity;
        this.device = device;
        this.rootLayout = rootLayout;
        nowVersionText = rootLayout.findViewById(R.id.tvNowVersion);//当前版本号
        updateText = rootLayout.findViewById(R.id.tvUpdate);
        updateTipText = rootLayout.findViewById(R.id.tvUpdateTip);
        updateStepText = rootLayout.findViewById(R.id.tvUpdateStep);
        showVersionText = rootLayout.findViewById(R.id.tvShowVersion);
        currentVersionText = rootLayout.findViewById(R.id.tvNowVersion);
        topLayout = rootLayout.findViewById(R.id.layoutTop);
        bottomLayout = rootLayout.findViewById(R.id.layoutBottom);
        // Color.parseColor throws IllegalArgumentException if the stored setting is not a parsable
        // color string.
        topicColor = Color.parseColor(AppSettingUtil.getTopicColor());
        firmwareQuery = FirmwareVersionChecker.getInstance();
        firmwareQuery.setCheckListener(this);
        lockUpgradeManager = SmartLockOtaManager.getInstance();
        lockUpgradeManager.setActivity(activity);
        lockUpgradeManager.setListener(this);
        lockUpgradeManager.notifyListener();//设置监听之后通知一次
        // The panel is tappable from the start; upload callbacks set the listener to null, and
        // terminal what-3 messages with arg2 == 1 restore it.
        this.rootLayout.setOnClickListener(this);
    }

    public void setUpgradeType(int upgradeType) {
        this.upgradeType = upgradeType;
    }

    public void setRequestedUpgradeInfos(List<FirmwareUpGrateInfo> requestedUpgradeInfos) {
        this.requestedUpgradeInfos = requestedUpgradeInfos;
    }

    /**
     * With no requested list, it runs a non-forced query, which never opens the update dialog.
     * This happens when the manager holds another device or none, or holds this device and
     * checkUpdateState returns true. For example, if the manager holds lock A and this panel shows
     * lock B, the ids differ and queryVersion(false) runs.
     */
    public void checkUpdate() {
        DebugLog.getMainLogger().debug("checkUpdate paramUpGrateInfos:" + requestedUpgradeInfos);
        if (CollectionUtil.isEmpty(requestedUpgradeInfos)) {
            Device upgradeDevice = lockUpgradeManager.getDevice();
            // A null device and a null manager device both become "", so they count as equal and
            // fall through to the checkUpdateState branch.
            String mCurrentDeviceId = device != null ? device.getDeviceId() : "";
            String upgradeDeviceId = upgradeDevice != null ? upgradeDevice.getDeviceId() : "";
            if (!StringUtil.isEqual(mCurrentDeviceId, upgradeDeviceId)) {//如果升级的设备 和 当前的设备id不一样则更新
                DebugLog.getLockLogger().info("新的门锁开始自动查询新版本");
                queryVersion(false);
            } else {
                if (lockUpgradeManager.checkUpdateState()) {
                    DebugLog.getLockLogger().info("已经支持过升级流程的门锁开始自动查询新版本");
                    queryVersion(false);
                }
            }

        } else {
            // The requested list is treated as a successful, non-forced result, so onVersionLoaded
            // stores it and opens the connect dialog at once.
            onVersionLoaded(0, false, requestedUpgradeInfos);//执行升级
        }
    }

    /**
     * Clears the two-line upload notice so that a what-3 status line replaces it.
     */
    private void resetUpdateViews() {
        updateText.setText("");
        updateTipText.setText("");
        updateTipText.setVisibility(View.GONE);
        updateText.setVisibility(View.GONE);
    }

    /**
     * isForce is passed to the checker and comes back as showTips in onVersionChecked. There it
     * becomes onVersionLoaded's isForce, where true together with results opens the update dialog.
     * A null device is only logged.
     */
    public void queryVersion(boolean isForce) {
        if (firmwareQuery != null) {
            if (device != null) {
                firmwareQuery.startCheck(activity, isForce, device.getDeviceId());
            } else {
                DebugLog.getLockLogger().info("查询版本信息的时候发现 mDevice is null");
            }
        }
    }

    /**
     * Shows the current firmware version read for the device's Bluetooth address. An empty version
     * leaves the text empty instead of showing the label alone. Unlike the other callbacks, this
     * one does not check isSameDevice.
     */
    @Override
    public void onStart() {
        if (device != null) {
            String systemVersion = BleDeviceUtils.getGatewayVersion(device.getBlueExtAddr());
            String intro = !StringUtil.isEmpty(systemVersion) ? getStringRes(R.string
                    .current_rom_version) + systemVersion : systemVersion; //当前固件版本
            nowVersionText.setText(intro);
        } else {
            DebugLog.getLockLogger().info("显示版本信息的时候 设备为null");
        }
    }

    @Override
    public void onVersionLoaded(int errorCode, boolean isForce, List<FirmwareUpGrateInfo> upGrateInfos) {
        DebugLog.getLockLogger().info("onFoundNewVersion ");
        if (errorCode == 0) {//代表查询版本成功
            // Stored even when null or empty, so a later tap with nothing found goes through
            // showUpdateDialog's forced re-query.
            this.upgradeInfos = upGrateInfos;//更新建议固件升级信息同步后面准备执行升级的时候使用
            if (!CollectionUtil.isEmpty(upGrateInfos)) {
                DebugLog.getLockLogger().info("onFoundNewVersion 有新版本");
                if (rootLayout != null) {
                    Message message = new Message();
                    // arg1 stays 0 here, so the handler colors the text with topicColor; the other
                    // two cases set gray explicitly.
                    message.what = 3;
                    message.obj = getStringRes(R.string.find_new_rom_version);
                    uiHandler.sendMessage(message);
                    rootLayout.setOnClickListener(this);
                }
            } else {//当前无新版本
                DebugLog.getLockLogger().info("onFoundNewVersion 无新版本");
                if (rootLayout != null) {
                    Message message = new Message();
                    message.what = 3;
                    message.arg1 = activity.getResources().getColor(R.color.gray_deep);
                    message.obj = getStringRes(R.string.rom_version_is_newest);
                    uiHandler.sendMessage(message);
                }
            }
            // A requested list takes precedence over isForce. showBleConnectTip still returns at
            // once if upgradeInfos ended up empty.
            if (!CollectionUtil.isEmpty(requestedUpgradeInfos)) { //如果是强制升级执行升级操作
                showBleConnectTip();
            } else if (isForce && !CollectionUtil.isEmpty(upGrateInfos)) {//如果当前页面是强制查询并且有新的升级版本提示升级
                DebugLog.getLockLogger().info("onFoundNewVersion" + "显示弹窗");
                showUpdateDialog();
            }
        } else {
            DebugLog.getLockLogger().info("查询版本失败");
            if (rootLayout != null) {
                Message message = new Message();
                message.what = 3;
                message.arg1 = activity.getResources().getColor(R.color.gray_deep);
                message.obj = getStringRes(R.string.rom_version_is_newest);
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the controller, so
     * that thread must have one. Messages sent from any listener thread are applied to views
     * there.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Case 1 draws nothing itself; showUploadProgress re-posts the percentage as a
                    // what-2 message, so progress passes through the queue twice.
                    int progress = msg.arg1;
                    showUploadProgress(progress);
                    break;
                case 2:
                    Object object = msg.obj;
                    if (object != null && object instanceof String[]) {
                        // The array must hold at least two strings: [0] is the headline in
                        // topicColor and [1] is the tip beneath it.
                        String[] str = (String[]) object;
                        updateStepText.setVisibility(View.GONE);
                        LinearLayout.LayoutParams paramsTop = (LinearLayout.LayoutParams) topLayout
                                .getLayoutParams();
                        LinearLayout.LayoutParams paramsBottom = (LinearLayout.LayoutParams)
                                bottomLayout.getLayoutParams();
                        paramsTop.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        paramsBottom.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        topLayout.setLayoutParams(paramsTop);
                        bottomLayout.setLayoutParams(paramsBottom);
                        updateText.setVisibility(View.VISIBLE);
                        updateText.setText(str[0]);
                        updateText.setTextColor(topicColor);
                        updateTipText.setVisibility(View.VISIBLE);
                        updateTipText.setText(str[1]);
                    }
                    break;
                case 3:
                    // A zero arg1 means "use the default", so a color int of 0 always maps to
                    // topicColor.
                    int color = msg.arg1;
                    if (color == 0) {
                        color = topicColor;
                    }
                    // arg2 == 1 marks a finished or failed state. The panel clears upgradeInfos
                    // and becomes tappable again, so the next tap re-queries with force.
                    boolean isShowClickListener = msg.arg2 == 1 ? true : false;
                    String textMessage = (String) msg.obj;
                    resetUpdateViews();
                    int currentVersionWidth = Math.max(showVersionText.getWidth(),
                            currentVersionText.getWidth());
                    //get width of this textview
                    int availableWidth = rootLayout.getWidth() - currentVersionWidth -
                            PhoneInfo.dpToPxRounded(activity, 60.0F);
                    // Measured with updateStepText's own paint, so the width matches how the text
                    // will actually render.
                    int textWidth = (int) updateStepText.getPaint().measureText(textMessage);
                    DebugLog.getLockLogger().info("width1=" + availableWidth + "textWidth=" + textWidth);
                    if (textWidth > availableWidth) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                                updateStepText.getLayoutParams();
                        lp.width = availableWidth;
                        updateStepText.setLayoutParams(lp);
                    } else {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                                updateStepText.getLayoutParams();
                        lp.width = textWidth;
                        updateStepText.setLayoutParams(lp);
                    }
                    updateStepText.setVisibility(View.VISIBLE);
                    updateStepText.setTextColor(color);
                    updateStepText.setText(textMessage);
                    //show version error click event
                    if (isShowClickListener) {
                        if (upgradeInfos != null) {
                            // Emptying the list here makes showUpdateDialog's empty check true,
                            // which triggers queryVersion(true) on the next tap.
                            upgradeInfos.clear();
                        }
                        rootLayout.setOnClickListener(LockFirmwareUpgradeController.this);
                    }
                    break;
            }
        }
    };

    /**
     * pulling version do not allow operation.
     */
    @Override
    public void onFinish() {
        DebugLog.getLockLogger().info("正在下载中");
        if (isSameDevice(device) && rootLayout != null) {
            rootLayout.setOnClickListener(null);
            Message message = new Message();
            message.what = 3;
            message.obj = getStringRes(R.string.version_loading);
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (isSameDevice(device) && rootLayout != null) {
            rootLayout.setOnClickListener(null);
            if (progress == 1) {
                Message message = new Message();
                message.what = 3;
                message.arg2 = 1;
                message.obj = getStringRes(R.string.version_md5_error);
                uiHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 3;
                message.arg2 = 1;
                message.obj = getStringRes(R.string.loading_version_error);
                uiHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onStartError(int stateCode) {
        DebugLog.getLockLogger().info("上传固件中。。。");
        if (isSameDevice(device)) {
            uiHandler.removeMessages(1);
            Message msg = uiHandler.obtainMessage();
            msg.what = 1;
            msg.arg1 = stateCode;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * show upload progress.
     *
     * @param state upload progress
     */
    private void showUploadProgress(int state) {
        if (isSameDevice(device) && rootLayout != null) {
            rootLayout.setOnClickListener(null);
            String[] str = new String[2];
            str[0] = getStringRes(R.string.version_uploading) + " " + state + "%";
            str[1] = getStringRes(R.string.close_phone_tip);
            Message message = new Message();
            message.what = 2;
            message.obj = str;
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onFinishError(int stateCode) {
        if (isSameDevice(device) && rootLayout != null) {
            rootLayout.setOnClickListener(null);
            String[] str = new String[2];
            str[0] = String.format(getStringRes(R.string.version_checking), stateCode);
            str[1] = getStringRes(R.string.not_power_off);
            Message message = new Message();
            message.what = 2;
            message.obj = str;
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onCancelError(int stateCode) {
        if (isSameDevice(device)) {
            if (rootLayout != null) {
                Message message = new Message();
                message.what = 3;
                message.arg2 = 1;
                message.obj = getStringRes(R.string.upload_version_error);
                uiHandler.sendMessage(message);
            }
            if (activity != null && !activity.isFinishingOrDestroyed()) {
                new CustomizeDialog(activity).showSingleBtnDialog(getStringRes(R.string.connect_ble_fail));
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToastResId(R.string.connect_ble_fail);
                    }
                });
            }
        }
    }

    @Override
    public void onCancel() {
        if (isSameDevice(device) && rootLayout != null) {
            Message message = new Message();
            message.what = 3;
            message.arg2 = 1;
            message.obj = getStringRes(R.string.connect_lock_fail);
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onTimeout() {
        if (isSameDevice(device) && rootLayout != null) {
            Message message = new Message();
            message.what = 3;
            message.obj = getStringRes(R.string.pulling_version);
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onReboot() {
        if (isSameDevice(device) && rootLayout != null) {
            Message message = new Message();
            message.what = 3;
            message.arg2 = 1;
            message.obj = getStringRes(R.string.pulling_version_fail);
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onRebootFinish() {
        if (isSameDevice(device) && rootLayout != null) {
            Message message = new Message();
            message.what = 3;
            message.arg2 = 1;
            message.obj = getStringRes(R.string.upload_version_fail);
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 判断传递进来的device 和当前正在升级的设备是不是同一个设备,如果是同一个设备执行操作
     *
     * @param mDevice
     * @return true/false 同一个设备 true 不同设备false
     */
    private boolean isSameDevice(Device mDevice) {
        boolean rs = false;
        Device upgradeddevice = lockUpgradeManager.getDevice();
        if (upgradeddevice != null && mDevice != null && StringUtil.isEqual(upgradeddevice
                .getDeviceId(), mDevice.getDeviceId())) {
            DebugLog.getLockLogger().info("device 和正在升级的设备匹配成功");
            rs = true;
        } else {
            DebugLog.getLockLogger().info(upgradeddevice != null ? upgradeddevice.toString() : "null");
            DebugLog.getLockLogger().info(mDevice != null ? mDevice.toString() : "null");
            DebugLog.getLockLogger().info("device 和正在升级的设备不匹配");
            rs = false;
        }
        return rs;
    }

    /**
     * Gives "" when there is no activity; such text measures 0px wide in the what-3 sizing.
     */
    private String getStringRes(int id) {
        return activity != null ? activity.getString(id) : "";
    }


    /**
     * 展示升级弹窗提示
     */
    private void showUpdateDialog() {
        if (CollectionUtil.isEmpty(upgradeInfos)) {
            queryVersion(true);//重新查询一下
            return;
        }
        String description = "";
        String newSystemVersion = null;
        String newSoftwareVersion = null;
        // Calls device.getBlueExtAddr without a null check, so device must be non-null here.
        Gateway gateway = GatewayDao.getInstance().getGateway(device.getBlueExtAddr());
        for (FirmwareUpGrateInfo info : upgradeInfos) {
            if ("systemVersion".equals(info.getType())) {
                newSystemVersion = info.getNewVersion();
            } else if ("softwareVersion".equals(info.getType())) {
                newSoftwareVersion = info.getNewVersion();
            }
            if (!TextUtils.isEmpty(info.getDescription())) {
                // Descriptions are joined with no separator: "Fix A" and "Fix B" become "Fix AFix
                // B".
                description += info.getDescription();
            }
        }
        String currentSystemVersion = newSystemVersion == null && gateway != null ? gateway.getSystemVersion() : newSystemVersion;
        String currentSoftwareVersion = newSoftwareVersion == null && gateway != null ? gateway.getSoftwareVersion() : newSoftwareVersion;
        // Each part falls back to the gateway's value when no entry of that type exists; with no
        // gateway, missing parts become the text "null". Example: a systemVersion entry "2.1",
        // gateway software "1.0" and hardware "H1" give "2.1_1.0_H1".
        String version = currentSystemVersion + "_" + currentSoftwareVersion + "_" + (gateway != null ? gateway.getHardwareVersion() : null);
        String tips = getStringRes(R.string.default_update_tips);
        // The default tip is used unless at least one entry supplied a description.
        if (!StringUtil.isEmpty(description)) {
            description = getStringRes(R.string.update_content) + "\n" + (StringUtil.isEmpty(description) ? "" : description);
            tips = description;
        }
        if (upgradeDialog == null) {
            upgradeDialog = new DialogFragmentTwoButton();
        }
        upgradeDialog.setTitle(getStringRes(R.string.firmware_upgrade));
        upgradeDialog.setContent(tips);
        upgradeDialog.setCancelable(true);
        upgradeDialog.setLeftButtonText(getStringRes(R.string.cancel));
        upgradeDialog.setRightButtonText(getStringRes(R.string.update));
        upgradeDialog.setOnTwoButtonClickListener(new DialogFragmentTwoButton.OnTwoButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                upgradeDialog.dismiss();
            }

            @Override
            public void onRightButtonClick(View v) {
                upgradeDialog.dismiss();
                showBleConnectTip();//连接蓝牙
            }
        });
        if (!upgradeDialog.isAdded()) {
            upgradeDialog.show(activity.getFragmentManager(), null);
        } else {
            DebugLog.getLockLogger().info("已存在versionUpdateTipDialog 弹窗");
        }

    }

    //显示是否连接蓝牙 取消和 拔掉固件
    private void showBleConnectTip() {
        if (CollectionUtil.isEmpty(upgradeInfos)) {//如果当前无新版本不进行升级操作
            return;
        }
        if (upgradeDialog == null) {
            upgradeDialog = new DialogFragmentTwoButton();
        }
        if (upgradeDialog != null) {
            //弹出的窗口
            String message = getStringRes(R.string.connect_ble_tip);
            DialogFragmentTwoButton bleConnectTipDialog = new DialogFragmentTwoButton();

            bleConnectTipDialog.setTitle(getStringRes(R.string.tip));
            bleConnectTipDialog.setContent(message);
            bleConnectTipDialog.setLeftButtonText(getStringRes(R.string.cancel));
            bleConnectTipDialog.setRightButtonText(getStringRes(R.string.begin_upgrade));
            bleConnectTipDialog.setOnTwoButtonClickListener(new DialogFragmentTwoButton.OnTwoButtonClickListener() {
                @Override
                public void onLeftButtonClick(View v) {
                    bleConnectTipDialog.dismiss();
                    // Only for a forced request: cancelling closes every activity except
                    // MainActivity and then finishes this one, so the screen cannot be used
                    // without upgrading.
                    if (!CollectionUtil.isEmpty(requestedUpgradeInfos) && upgradeType == FORCE_TYPE) {//取消的时候如果当前是强制升级，直接退出不升级
                        DebugLog.getMainLogger().warn("点击了取消强制升级");
                        requestedUpgradeInfos = null;
                        ActivityStack.getInstance().finishActivitiesExcept(new String[]{MainActivity.class.getName()});
                        activity.finish();
                    }
                    requestedUpgradeInfos = null;//升级结束完成或者取消升级之后还原服务器传递的升级数据
                }

                @Override
                public void onRightButtonClick(View v) {
                    bleConnectTipDialog.dismiss();
                    requestedUpgradeInfos = null;
                    Device upgradedeviceObject = lockUpgradeManager.getDevice();
                    String upgradeDeviceId = upgradedeviceObject != null ? upgradedeviceObject.toString() : "device is null";
                    DebugLog.getLockLogger().info("已缓存的设备信息" + upgradeDeviceId);
                    DebugLog.getLockLogger().info("传递进来的设备信息" + (device != null ? device.toString() : "mDevice is " +
                            "null"));
                    String upgradeDeviceId2 = upgradedeviceObject != null ? upgradedeviceObject.getDeviceId() : "";
                    // Dereferences device without a null check, so a null device throws here.
                    if (upgradedeviceObject == null || StringUtil.isEqual(device.getDeviceId(), upgradeDeviceId2)) {//没有正在升级的设备或者正在升级的就是当前设备
                        lockUpgradeManager.setDevice(device);
                        lockUpgradeManager.startUpgradePage(upgradeInfos, true);//升级的固件执行强制升级操作
                    } else {
                        showOtherUpdatingDialog();//其他设备再进行更新
                    }
                }
            });
            //如果是强制升级当前页面不可以撤销
            if (!CollectionUtil.isEmpty(requestedUpgradeInfos) && upgradeType == FORCE_TYPE) {
                bleConnectTipDialog.setCancelable(false);
            } else {
                bleConnectTipDialog.setCancelable(true);
            }
            if (!bleConnectTipDialog.isAdded()) {
                bleConnectTipDialog.show(this.activity.getFragmentManager(), null);
            } else {
                DebugLog.getLockLogger().info("bleConnectTipDialog is Added");
            }
        }
    }

    private void showOtherUpdatingDialog() {
        // The dialog needs a live activity; if it is finishing or destroyed, nothing is shown.
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }
        new CustomizeDialog(activity).showSingleBtnDialog(getStringRes(R.string.other_updating));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            DebugLog.getLockLogger().info("检测到了快速点击，直接返回");
            return;
        }
        if (!NetworkUtil.isNetworkConnected(activity)) {
            ToastUtil.showToast(activity.getString(R.string.network_canot_work));
            return;
        }
        showUpdateDialog();

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the branch depends on the gateway connection state. When
        // connected, the manager re-checks after 1000 ms; otherwise its state is reset. device
        // must be non-null.
        if (requestCode == 2) {//打开蓝牙
            if (UartManager.getInstance().isConnected(device
                    .getBlueExtAddr())) {// 是否连接网关
                if (lockUpgradeManager != null) {
                    lockUpgradeManager.postDelayedCheck(1000L);
                }
            } else {
                if (lockUpgradeManager != null) {
                    lockUpgradeManager.resetState();
                    DebugLog.getLockLogger().info("未连接蓝牙");
                }
            }
        }
    }

    @Override
    public void onVersionChecked(BaseEvent event, boolean showTips, int needUpgrade, List<FirmwareUpGrateInfo>
            upgradeInfos) {
        DebugLog.getLockLogger().info("查询升级回来了");
        if (device != null) {
            if (event.isSuccess() && needUpgrade == 1) {
                DebugLog.getLockLogger().info("查询升级回来了,需要升级");
                List<FirmwareUpGrateInfo> bleUpgradeInfos = FirmwareVersionHelper.findUpgradable(device,
                        upgradeInfos);
                if (CollectionUtil.isNotEmpty(bleUpgradeInfos)) {//如果有可升级版本执行升级操作
                    onVersionLoaded(0, showTips, bleUpgradeInfos);
                }
            } else if (event.isSuccess() && needUpgrade != 1) {
                DebugLog.getLockLogger().info("查询升级回来了,不需要升级");
                onVersionLoaded(0, showTips, null);
            } else {
                DebugLog.getLockLogger().info("查询升级回来了,结果fail");
                DebugLog.getCommonLogger().warn("Fail to query firmware." + event);
                onVersionLoaded(1, showTips, null);
            }
        } else {
            DebugLog.getCommonLogger().warn("device is null");
        }
    }
}
