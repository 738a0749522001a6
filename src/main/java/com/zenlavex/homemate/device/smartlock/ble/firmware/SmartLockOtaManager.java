/*
 * Drives a smart lock's firmware upgrade through a chain of stages. FirmwareDownloader fetches the
 * images, BleFirmwareSender pushes them over the UART link, and BleUpgradeManager waits for the
 * reboot and reports back here. This class receives each stage's callbacks, translates them into
 * SmartLockUpgrade.UpgradeListener calls, and resets every stage on failure or completion. A run
 * starts from startUpgradePage or checkDeviceConnected once the lock's link is up, and isUpdating
 * and checkUpdateState read the stage flags so a reopened page can rejoin a run.
 */
package com.zenlavex.homemate.device.smartlock.ble.firmware;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.smartlock.ble.CommonBleConnectActivity;
import com.zenlavex.homemate.model.firmwareupgrade.FirmwareUpGrateInfo;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.update.FirmwareDownloadCallback;
import com.zenlavex.homemate.update.FirmwareDownloader;
import com.zenlavex.homemate.update.NetStateFlags;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能门锁蓝牙OTA升级
 */
public class SmartLockOtaManager implements BleUpgradeManager.RebootListener, BleFirmwareSender.OtaListener, FirmwareDownloadCallback {

    /**
     * Single instance; release clears it, so the next getInstance builds and wires a new one.
     */
    private static SmartLockOtaManager instance;

    private BaseActivity activity;

    private Device device;

    //下载器
    private FirmwareDownloader downloader;
    //蓝牙传输器
    private BleFirmwareSender bleSender;
    //重启计时任务
    private BleUpgradeManager countdownTask;
    //检测蓝牙是否已连接
    private Handler handler = new Handler() {
        // Message what 1 is posted by postDelayedCheck. The Handler is bound to the looper of the
        // thread that first calls getInstance.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                checkDeviceConnected();
            }
        }
    };

    /**
     * Kept from startUpgradePage so the downloads can be queued once the link is up.
     */
    private List<FirmwareUpGrateInfo> firmwareInfos;
    private SmartLockUpgrade.UpgradeListener listener;

    private SmartLockOtaManager() {
    }

    public static synchronized SmartLockOtaManager getInstance() {
        if (instance == null) {
            synchronized (SmartLockOtaManager.class) {
                if (instance == null) {
                    instance = new SmartLockOtaManager();
                }
            }
        }
        // initTasks runs on every call, so each caller gets the stages rewired to the current
        // shared singletons.
        instance.initTasks();
        return instance;
    }

    /**
     * The downloader is followed by bleSender and bleSender by countdownTask, the order the flag
     * walks below follow; countdownTask also reports back to this manager.
     */
    private void initTasks() {
        //下载固件任务
        downloader = FirmwareDownloader.getInstance();
        downloader.setCallback(this);
        //蓝牙上传固件任务
        bleSender = BleFirmwareSender.getInstance();
        bleSender.setOtaListener(this);
        //下载固件-->蓝牙发送固件-->倒计时
        downloader.setNext(bleSender);
        //初始化倒数任务
        countdownTask = BleUpgradeManager.getInstance();
        countdownTask.setNext(this);
        bleSender.setNext(countdownTask);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
        if (countdownTask != null) {
            // The activity is also passed to the countdown stage.
            countdownTask.setActivity(activity);
        }
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public int getProgress() {
        int progress = 0;
        // Returns 0 once the sender has been released.
        if (bleSender != null) {
            progress = bleSender.getProgress();
        }
        return progress;
    }

    public void setListener(SmartLockUpgrade.UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * 检测是 正在升级固件
     */
    public boolean isUpdating() {
        // Walks the stages from the downloader; any stage whose ignored flag is set, as
        // BleFirmwareSender.startOta sets it, counts as a run in progress.
        NetStateFlags next = downloader;
        while (next != null) {
            if (next.getIgnored()) {
                return true;
            }
            next = next.getNext();
        }
        return false;
    }

    /**
     * 检测是否需要重新请求服务器
     */
    public boolean checkUpdateState() {
        // Each running stage replays its state to the listener, the sender passing its current
        // percentage. Returns true only when the download stage is neither running nor has its
        // selected flag set.
        boolean isOpenPage = true;
        NetStateFlags next = downloader;
        while (next != null) {
            if (next.getIgnored()) {
                if (next instanceof FirmwareDownloader) {
                    DebugLog.getUpgradeLogger().info("检测到正在下载版本信息");
                    listener.onFinish();
                } else if (next instanceof BleFirmwareSender) {
                    DebugLog.getUpgradeLogger().info("检测到正在上传固件到门锁");
                    int progress = getProgress();
                    DebugLog.getUpgradeLogger().info("重新进入界面获取到正在升级的进度=" + progress);
                    listener.onStartError(progress);
                } else if (next instanceof BleUpgradeManager) {
                    DebugLog.getUpgradeLogger().info("检测到已经传完了，正在倒计时连接");
                }
            }
            next = next.getNext();
        }
        //下载流程既没有在进行也没有结束
        if (downloader != null
                && !downloader.getIgnored()
                && !downloader.getSelected()) {
            DebugLog.getUpgradeLogger().info("检测到没有请求新版本，重新自动发送请求");
        } else {
            isOpenPage = false;//不打开界面
            DebugLog.getUpgradeLogger().info("检测到流程正在进行不重新请求");
        }
        return isOpenPage;
    }

    /**
     * 恢复等待初始化
     */
    public void resetState() {
        DebugLog.getUpgradeLogger().info("恢复初始化");
        // The firmware list is kept; only the device is cleared and the three stages reset.
        device = null;
        if (downloader != null) {
            downloader.reset();
        }
        if (bleSender != null) {
            bleSender.reset();
        }
        if (countdownTask != null) {
            countdownTask.reset();
        }
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * 打开升级页面
     */
    public void startUpgradePage(List<FirmwareUpGrateInfo> firmwareInfos, boolean isSystemVersion) {
        // If the link is already up, checkDeviceConnected starts the downloads at once; otherwise
        // the connect screen opens with request code 2, and the force flag is added only for a
        // system version.
        this.firmwareInfos = firmwareInfos;
        if (!CollectionUtil.isEmpty(firmwareInfos) && downloader != null) {
            if (!checkDeviceConnected()) {
                if (activity == null) {
                    DebugLog.getLogger().error("the activity must not be null when you want to use startActivityForResult");
                } else if (device != null) {
                    Intent intent = new Intent(activity, CommonBleConnectActivity.class);
                    intent.putExtra("device", device);
                    if (isSystemVersion) {
                        int isForce = getForceFlag(firmwareInfos);
                        intent.putExtra("is_force_update", isForce);
                    }
                    ActivityJumper.startActivityForResult(activity, intent, 2);
                } else {
                    DebugLog.getUpgradeLogger().info("跳转页面是发现device is null");
                }
            }
        }
    }

    private int getForceFlag(List<FirmwareUpGrateInfo> firmwareInfos) {
        // Only the value 1 is sticky; any other value is overwritten by later entries. Example:
        // flags 0, 1, 0 give 1, while 2, 0 give 0.
        int isForce = 0;
        for (FirmwareUpGrateInfo firmwareInfo : firmwareInfos) {
            //一旦有强制升级就保持为1
            if (isForce != 1) {
                isForce = firmwareInfo.isForce();
            }
        }
        return isForce;
    }

    public void postDelayedCheck(long delayMillis) {
        if (handler != null) {
            // Removing pending what 1 messages first leaves only the latest delayed check queued.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, delayMillis);
        }
    }

    /**
     * 检测蓝牙连接状态
     */
    public boolean checkDeviceConnected() {
        // A connected lock starts the download stage, which leads on through the chain; a missing
        // device resets every stage.
        if (device != null) {
            if (UartManager.getInstance().isConnected(device.getBlueExtAddr())) {
                listener.onFinish();
                sendDownloadTasks();
                return true;
            } else {
                DebugLog.getUpgradeLogger().info("蓝牙设备未连接");
            }
        } else {
            resetState();
            DebugLog.getUpgradeLogger().info("mDevice is null");
        }
        return false;
    }

    private void sendDownloadTasks() {
        if (!CollectionUtil.isEmpty(firmwareInfos)) {
            for (FirmwareUpGrateInfo firmwareInfo : firmwareInfos) {
                // Maps the queried type strings to OTA types: softwareVersion to 0, systemVersion
                // to 1, and anything else to -1.
                int type = -1;
                if (firmwareInfo.getType().equals("softwareVersion")) {
                    type = 0;
                } else if (firmwareInfo.getType().equals("systemVersion")) {
                    type = 1;
                }
                OtaFileInfo otaFileInfo = new OtaFileInfo();
                otaFileInfo.setType(type);
                // The download URL passes through AppDataHelper.resolveUrl before it is queued.
                otaFileInfo.setDownloadUrl(AppDataHelper.resolveUrl(firmwareInfo.getDownloadUrl()));
                otaFileInfo.setVersion(firmwareInfo.getNewVersion());
                otaFileInfo.setMd5(firmwareInfo.getMd5());
                downloader.addDownload(otaFileInfo);
            }
        } else {
            resetState();
            DebugLog.getUpgradeLogger().info("需要下载的固件信息为空");
        }
    }

    @Override
    public void onDownloadProgress() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    @Override
    public void onDownloadSuccess(OtaFileInfo otaFileInfo) {
        //下载单个文件,注意: otaFileInfo 如果多条升级命令，此处为其中一条
        DebugLog.getUpgradeLogger().error("loadedSingleFile success");
    }

    @Override
    public void onDownloadFailed(OtaFileInfo otaFileInfo) {
        // Both download failures report a code through onProgress, 1 here and 2 in
        // onDownloadError, and reset every stage.
        if (listener != null) {
            listener.onProgress(1);
        }
        resetState();
        DebugLog.getUpgradeLogger().info("下载文件md5校验失败!");
    }

    @Override
    public void onAllDownloaded(ArrayList<OtaFileInfo> otaVersionInfosList) {
        DebugLog.getUpgradeLogger().info("loadedAllFile");
        if (listener != null) {
            listener.onStartError(0);
        }
        if (!CollectionUtil.isEmpty(otaVersionInfosList)) {
            //下载多个文件结束。注意:otaVersionInfosList 是下载的升级命令列表 可能有多条升级命令
            bleSender.startOta(otaVersionInfosList);
        } else {
            DebugLog.getUpgradeLogger().info("otaVersionInfosList 是空的");
        }
    }

    @Override
    public void onDownloadError() {
        if (listener != null) {
            listener.onProgress(2);
        }
        resetState();
        DebugLog.getUpgradeLogger().info("下载文件失败!");
    }

    @Override
    public void onProgress(int process) {
        if (listener != null) {
            // Sender percentages are forwarded as onStartError, the same call checkUpdateState
            // makes when a page rejoins.
            listener.onStartError(process);
        }
    }

    /**
     * 蓝牙固件升级成功
     *
     * @param isPoint 是否断点直接升级
     */
    @Override
    public void onSuccess(boolean isPoint) {
        DebugLog.getUpgradeLogger().error("otaSuccess");
        // Only a streamed file closes the UART link; when the lock already had the version the
        // link stays open. In both cases the reboot wait starts if a device is set.
        if (!isPoint) {
            DebugLog.getUpgradeLogger().info("非断点直接升级成功");
            UartManager.getInstance().close();
        } else {
            DebugLog.getUpgradeLogger().info("断点直接升级成功");
        }
        if (countdownTask != null) {
            if (device != null) {
                //传完了，发送倒计时命令
                countdownTask.startRebootWait(device);
            } else {
                DebugLog.getUpgradeLogger().info("mDevice is null 不开启倒计时");
            }
        }
    }

    /**
     * 单个固件升级完成
     */
    @Override
    public void onStart(boolean isPoint) {

    }

    @Override
    public void onFailure() {
        DebugLog.getUpgradeLogger().error("otaFail");
        if (listener != null) {
            // Any transfer failure reports code 1 and resets all stages.
            listener.onCancelError(1);
        }
        DebugLog.getUpgradeLogger().info("initProcessPoint");
        resetState();
    }

    @Override
    public void onCountdown(int step) {
        if (listener != null) {
            listener.onFinishError(step);
        }
    }

    @Override
    public void onReconnected() {
        // The listener is told through onCancel, then every stage is reset.
        if (listener != null) {
            listener.onCancel();
        }
        resetState();
    }

    @Override
    public void onTimeout() {
        if (listener != null) {
            listener.onTimeout();
        }
    }

    @Override
    public void onUpgradeStatus(int type) {
        // Types 2 and 4 notify the listener and reset. Type 3 also clears the downloader's queue
        // and reports an empty version result. Other values are ignored.
        switch (type) {
            case 2:
                if (listener != null) {
                    listener.onReboot();
                }
                resetState();
                break;
            case 3:
                notifyListener();
                if (listener != null) {
                    listener.onVersionLoaded(0, false, null);
                }
                if (downloader != null) {
                    downloader.clearDownloads();
                }
                resetState();
                break;
            case 4:
                if (listener != null) {
                    listener.onRebootFinish();
                }
                resetState();
                break;
        }
    }

    public boolean queryUpgrading() {
        DebugLog.getUpgradeLogger().info("查询是否有正在升级固件");
        return isUpdating();
    }

    public void release() {
        // Clears the singleton and cancels the sender's pending work; the downloader and countdown
        // stages are only dereferenced here.
        instance = null;
        downloader = null;
        if (bleSender != null) {
            bleSender.release();
            bleSender = null;
        }
        countdownTask = null;
    }
}
