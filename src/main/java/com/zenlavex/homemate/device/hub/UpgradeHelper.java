/*
 * Turns callbacks from the smart-lock OTA manager into status entries and passes them to a
 * HubCallback. It also starts a lock firmware upgrade, after checking that no other lock is
 * upgrading and that Bluetooth is connected. Every callback posts a message to a Handler. The
 * Handler keeps at most one entry per lock target in beanList, replacing the old one, drops error
 * entries from the list and forwards each entry to the listener. Callers obtain the single
 * instance through getInstance, which rebinds the activity and listener and re-registers with the
 * OTA manager on every call. Activity results with request code 2 then re-check the Bluetooth
 * link.
 */
package com.zenlavex.homemate.device.hub;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.smartlock.ble.firmware.SmartLockUpgrade.UpgradeListener;
import com.zenlavex.homemate.device.smartlock.ble.firmware.SmartLockOtaManager;
import com.zenlavex.homemate.model.device.queryDeviceVersion.DeviceNewVersionInfo;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.DialogFragmentTwoButton;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

import java.util.ArrayList;
import java.util.List;

public class UpgradeHelper implements UpgradeListener {
    /**
     * Created lazily with double-checked locking. volatile ensures another thread never sees a
     * partly built instance.
     */
    private static volatile UpgradeHelper instance;
    /**
     * Progress entries, at most one per lock target. The Handler replaces entries as new ones
     * arrive. getBeanList hands out this same list, so callers see later changes.
     */
    private List<UpgradeStatus> beanList;

    private BaseActivity activity;
    /**
     * Static, and reassigned to the OTA manager singleton on every getInstance call.
     */
    private static SmartLockOtaManager bleLockManager;
    private HubCallback listener;

    private CustomizeDialog upgradeDialog;

    private UpgradeHelper() {
        beanList = new ArrayList<>();
    }

    /**
     * Replaces the activity and listener on each call, then sets this instance as the OTA
     * manager's listener and calls notifyListener. The most recent caller therefore receives all
     * later callbacks.
     */
    public static UpgradeHelper getInstance(BaseActivity activity, HubCallback listener) {
        if (instance == null) {
            synchronized (HubUpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeHelper();
                }
            }
        }
        instance.activity = activity;
        instance.listener = listener;
        bleLockManager = SmartLockOtaManager.getInstance();
        bleLockManager.setActivity(activity);
        bleLockManager.setListener(instance);
        bleLockManager.notifyListener();
        return instance;
    }


    public void setListener(HubCallback listener) {
        this.listener = listener;
    }

    /**
     * Clears the entries before returning them whenever the OTA manager's checkUpdateState returns
     * true.
     */
    public List<UpgradeStatus> getBeanList() {
        if (bleLockManager != null && bleLockManager.checkUpdateState()) {
            if (beanList != null) {
                DebugLog.getUpgradeLogger().info("重新清空数据");
                beanList.clear();
            }
        }
        DebugLog.getUpgradeLogger().info("updateBeanList size" + (beanList == null ? 0 : beanList.size()));
        return beanList;

    }

    /**
     * Removes only the first entry whose non-null target equals the given one, and returns it, or
     * null when there is none. The break right after remove keeps the loop from indexing past the
     * shortened list.
     */
    private UpgradeStatus removeBean(String target) {
        UpgradeStatus result = null;
        if (CollectionUtil.isNotEmpty(beanList)) {
            int size = beanList.size();
            for (int index = 0; index < size; index++) {
                UpgradeStatus bean = beanList.get(index);
                if (bean.getTarget() != null && bean.getTarget().equals(target)) {
                    result = beanList.remove(index);
                    DebugLog.getUpgradeLogger().info("updateBeanList size=" + beanList.size());
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onStart() {

    }


    /**
     * Returns null when the OTA manager holds no device. The Handler skips a null entry, so the
     * listener is not called in that case.
     */
    private UpgradeStatus buildUpgradeBean(String content) {
        Device device = bleLockManager.getDevice();
        UpgradeStatus bean = null;
        if (device != null) {
            bean = new UpgradeStatus();
            bean.setTarget(device.getExtAddr());
            bean.setType(12);
            bean.setTime(System.currentTimeMillis());
            bean.setText(content);
        }
        return bean;
    }

    @Override
    public void onVersionLoaded(int errorCode, boolean updateSelf, List<FirmwareUpGrateInfo> versionDatas) {
        // Acts only when the error code is 0 and no newer firmware is listed. The lock's entry is
        // removed, marked done and its version record is dropped. The listener is called even when
        // no entry existed, in which case it receives null.
        if (errorCode == 0) {
            if (CollectionUtil.isEmpty(versionDatas)) {
                Device device = bleLockManager.getDevice();
                UpgradeStatus bean = removeBean(device.getExtAddr());
                if (bean != null) {
                    bean.setType(12);
                    bean.setDone(true);
                    bean.setTime(System.currentTimeMillis());
                    HubVersionManager.getInstance().removeVersionInfo(device.getExtAddr(), 12);
                }
                if (listener != null) {
                    listener.onSelect(bean);
                }
            }
        }

    }

    @Override
    public void onFinish() {
        DebugLog.getUpgradeLogger().info("正在下载中");
        // Sends a non-highlighted status entry with the loading text. The same message pattern is
        // used by every callback below.
        Message message = new Message();
        message.what = 2;
        message.obj = buildUpgradeBean(getString(R.string.version_loading));
        handler.sendMessage(message);
    }


    @Override
    public void onProgress(int errorCode) {
        // Both branches send a highlighted entry (arg2 = 1): the MD5-failure text for code 1, and
        // the read-failure text for any other code.
        if (errorCode == 1) {//md5 验证失败
            Message message = new Message();
            message.what = 2;
            message.arg2 = 1;
            message.obj = buildUpgradeBean(getString(R.string.version_md5_error));
            handler.sendMessage(message);
        } else {
            //读取更新信息失败
            Message message = new Message();
            message.what = 2;
            message.arg2 = 1;
            message.obj = buildUpgradeBean(getString(R.string.loading_version_error));
            handler.sendMessage(message);
        }
    }

    @Override
    public void onStartError(int value) {
        //正在更新中
        DebugLog.getUpgradeLogger().info("上传固件中。。。");
        // Drops any upload-progress message not yet handled, so only the newest percentage is
        // queued.
        handler.removeMessages(1);
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = value;
        handler.sendMessage(message);

    }

    //上传固件到门锁中，提示进度。
    private void showUploadProgress(int value) {
        // For example, value 40 gives the uploading text followed by " 40%".
        String str = getString(R.string.version_uploading) + " " + value + "%";
        Message message = new Message();
        message.what = 2;
        message.obj = buildUpgradeBean(str);
        handler.sendMessage(message);
    }

    /**
     * A Handler built with no Looper binds to the looper of the thread that creates the instance.
     * All message handling therefore runs on the thread that first called getInstance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int value = msg.arg1;
                    showUploadProgress(value);
                    break;
                case 2:
                    Object object = msg.obj;
                    boolean highlight = false;
                    // arg2 = 1 marks an error entry. Error entries are removed from beanList and
                    // not added back, though the listener still receives them.
                    if (msg.arg2 == 1) {
                        highlight = true;
                    }
                    if (object != null && object instanceof UpgradeStatus) {
                        UpgradeStatus bean = (UpgradeStatus) object;
                        bean.setHighlight(highlight);
                        // Removing the old entry for the same target before adding the new one
                        // keeps one entry per lock. For example, progress 40% then 60% leaves only
                        // the 60% entry.
                        removeBean(bean.getTarget());
                        if (!highlight) {
                            beanList.add(bean);
                        }
                        if (listener != null) {
                            listener.onSelect((UpgradeStatus) object);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onFinishError(int value) {
        // 正在验证并更新固件。。。
        String str = String.format(getString(R.string.version_checking), value);
        Message message = new Message();
        message.what = 2;
        message.obj = buildUpgradeBean(str);
        handler.sendMessage(message);
    }

    @Override
    public void onCancelError(int errorCode) {
        DebugLog.getUpgradeLogger().info("errorCode=" + errorCode);
        Message message = new Message();
        message.what = 2;
        message.arg2 = 1;
        message.obj = buildUpgradeBean(getString(R.string.upload_version_error));
        handler.sendMessage(message);
        // Shows the failure dialog only while the activity is alive and no earlier dialog is
        // showing, posting its creation through the Handler. Without a usable activity, a toast is
        // shown instead.
        if (activity != null && !activity.isFinishingOrDestroyed()) {
            if (upgradeDialog == null || !upgradeDialog.isShowing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        upgradeDialog = new CustomizeDialog(activity);
                        upgradeDialog.showSingleBtnDialog(getString(R.string.connect_ble_fail));
                    }
                });
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToastResId(R.string.connect_ble_fail);
                }
            });
        }


    }

    @Override
    public void onCancel() {
        Message message = new Message();
        message.what = 2;
        message.arg2 = 1;
        //与门锁断开连接
        message.obj = buildUpgradeBean(getString(R.string.connect_lock_fail));
        handler.sendMessage(message);
    }

    @Override
    public void onTimeout() {
        //正在拉取版本信息
        Message message = new Message();
        message.what = 2;
        message.obj = buildUpgradeBean(getString(R.string.pulling_version));
        handler.sendMessage(message);
    }

    @Override
    public void onReboot() {
        //拉取门锁固件版本出错
        Message message = new Message();
        message.what = 2;
        message.arg2 = 1;
        message.obj = buildUpgradeBean(getString(R.string.pulling_version_fail));
        handler.sendMessage(message);
    }

    @Override
    public void onRebootFinish() {
        //上传版本失败
        Message message = new Message();
        message.what = 2;
        message.arg2 = 1;
        message.obj = buildUpgradeBean(getString(R.string.upload_version_fail));
        handler.sendMessage(message);
    }


    private String getString(int id) {
        // Returns an empty string when no activity is bound, so entries built then carry empty
        // text.
        return activity != null ? activity.getString(id) : "";
    }

    public void checkAndUpgrade(final Device device, final DeviceNewVersionInfo deviceNewVersionInfo) {
        //判断当前是否在升级另外一把门锁。
        Device bleDevice = bleLockManager.getDevice();
        // Stops with the "other lock updating" dialog when the OTA manager already holds a
        // different device. Otherwise it upgrades at once if the lock's Bluetooth address is
        // connected, or asks for confirmation first.
        if (bleDevice != null && !StringUtil.isEqual(device.getDeviceId(), bleDevice != null ? bleDevice.getDeviceId() : "")) {
            showOtherUpdatingDialog();
        } else {
            if (UartManager.getInstance().isConnected(device.getBlueExtAddr())) {
                startUpgrade(device, deviceNewVersionInfo);
            } else {
                String html = getString(R.string.connect_ble_tip);
                final DialogFragmentTwoButton dialog = new DialogFragmentTwoButton();
                dialog.setTitle(getString(R.string.tip));
                dialog.setContent(html);
                dialog.setLeftButtonText(getString(R.string.cancel));
                dialog.setRightButtonText(getString(R.string.begin_upgrade));
                dialog.setOnTwoButtonClickListener(new DialogFragmentTwoButton.OnTwoButtonClickListener() {
                    @Override
                    public void onLeftButtonClick(View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightButtonClick(View view) {
                        dialog.dismiss();
                        startUpgrade(device, deviceNewVersionInfo);
                    }
                });
                if (!dialog.isAdded()) {
                    // Needs a bound activity for its fragment manager.
                    dialog.show(activity.getFragmentManager(), null);
                } else {
                    DebugLog.getUpgradeLogger().info("bleConnectTipDialog is Added");
                }
            }
        }
    }

    private void startUpgrade(Device device, DeviceNewVersionInfo deviceNewVersionInfo) {
        Device bleDevice = bleLockManager.getDevice();
        // Repeats the other-device check, because time can pass in the confirmation dialog before
        // this runs. The manager's device is set before the firmware list is handed over.
        if (bleDevice != null && !StringUtil.isEqual(device.getDeviceId(), bleDevice != null ? bleDevice.getDeviceId() : "")) {
            DebugLog.getUpgradeLogger().info("另外一把门锁在升级");
        } else {
            bleLockManager.setDevice(device);
            List<FirmwareUpGrateInfo> firmwareUpGrateInfoList = buildFirmwareList(deviceNewVersionInfo, device.getDeviceId());
            bleLockManager.startUpgradePage(firmwareUpGrateInfoList, false);
        }
    }

    private List<FirmwareUpGrateInfo> buildFirmwareList(DeviceNewVersionInfo deviceNewVersionInfo, String deviceId) {
        List<FirmwareUpGrateInfo> firmwareUpGrateInfoList = new ArrayList<>();
        // A null version info gives an empty list. Otherwise the list holds exactly one entry of
        // type "softwareVersion" for the given device id.
        if (deviceNewVersionInfo != null) {
            FirmwareUpGrateInfo info = new FirmwareUpGrateInfo();
            info.setDescription(deviceNewVersionInfo.getDescription());
            info.setDeviceId(deviceId);
            info.setDownloadUrl(deviceNewVersionInfo.getDownloadUrl());
            info.setForce(deviceNewVersionInfo.getIsForce());
            info.setMd5(deviceNewVersionInfo.getMd5());
            info.setNewVersion(deviceNewVersionInfo.getNewVersion());
            info.setUid(deviceNewVersionInfo.getUid());
            info.setType("softwareVersion");
            firmwareUpGrateInfoList.add(info);
        }
        return firmwareUpGrateInfoList;
    }

    private void showOtherUpdatingDialog() {
        if (activity != null && !activity.isFinishingOrDestroyed()) {
            CustomizeDialog otherUpdatingDialog = new CustomizeDialog(activity);
            otherUpdatingDialog.showSingleBtnDialog(getString(R.string.other_updating));
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to request code 2 and only when the manager holds a device. When that lock
        // is connected, it asks for a delayed check with 1000; when it is not, it resets the
        // manager's state.
        if (requestCode == 2) {
            Device device = bleLockManager.getDevice();
            if (device != null) {
                boolean connected = UartManager.getInstance().isConnected(device.getBlueExtAddr());
                if (connected) {
                    if (bleLockManager != null) {
                        bleLockManager.postDelayedCheck(1000L);
                    }

                } else {
                    //未连接蓝牙，重置状态
                    if (bleLockManager != null) {
                        bleLockManager.resetState();
                        DebugLog.getUpgradeLogger().info("未连接蓝牙");
                    }
                }
            }
        }
    }


}
