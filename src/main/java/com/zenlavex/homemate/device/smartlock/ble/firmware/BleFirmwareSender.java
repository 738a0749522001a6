/*
 * Pushes one or more downloaded firmware images to a lock over the UART link, one queued file at a
 * time. startOta fills the queue and hands its head to startTransfer. startTransfer reads the file
 * and sends an OtaStartCommand with the image's CRC32. From the lock's reply it resumes, restarts
 * from zero, clears the lock's partial image through ClearVersionCommand, or treats the file as
 * already installed. OtaFileSender then streams the bytes; its callbacks turn byte counts into a 0
 * to 100 progress and end in onOtaDone or handleFailure, while the inherited flags show
 * SmartLockOtaManager whether this stage is running.
 */
package com.zenlavex.homemate.device.smartlock.ble.firmware;

import android.bluetooth.BluetoothDevice;

import com.zenlavex.homemate.ble.ClearVersionCommand;
import com.zenlavex.homemate.ble.OtaStartCommand;
import com.zenlavex.homemate.ble.frame.CodecUtils;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.ble.FailType;
import com.zenlavex.homemate.model.ble.OtaFileSender;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.update.NetStateFlags;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.FileUriUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 蓝牙固件传输工具类
 */

public class BleFirmwareSender extends NetStateFlags {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static BleFirmwareSender instance;

    // 发送列表
    private List<OtaFileInfo> versionInfos = new ArrayList<>();

    /**
     * Current start command; startTransfer cancels and replaces it each time, and
     * onRequestFinished and release cancel it.
     */
    private OtaStartCommand bleTransfer;

    private OtaFileSender otaSender;

    /**
     * Last percentage reported to the listener, 0 to 100; reset to 0 when the run ends or fails,
     * and read by SmartLockOtaManager.getProgress.
     */
    private int progress;

    /**
     * Current clear-version command; at most one is held, and the previous one is cancelled before
     * a new one is sent.
     */
    private ClearVersionCommand bleConnection;

    /**
     * Receives progress and outcome; SmartLockOtaManager sets itself here when it wires the
     * stages.
     */
    private OtaListener listener;

    // 蓝牙监听
    private UartManager.UartCallback bleListener = new UartManager.UartCallback() {
        // Attached only while a run is active: startOta installs it, and onOtaDone and
        // handleFailure remove it. Apart from onRequestFinished, the callbacks only log or do
        // nothing.
        @Override
        public void onConnected(BluetoothDevice device) {
            DebugLog.getLogger().info("蓝牙连接中");
        }

        @Override
        public void onReady(BluetoothDevice device) {
            DebugLog.getLogger().info("蓝牙连接成功");
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
        }

        @Override
        public void onConnectFailed(BluetoothDevice device) {
        }

        // Ends the whole run: both pending commands are cancelled, then the failure is reported,
        // which also detaches this callback from UartManager.
        @Override
        public void onRequestFinished(BluetoothDevice device) {
            DebugLog.getUpgradeLogger().info("蓝牙连接失败");
            if (bleTransfer != null) {
                bleTransfer.cancel();
            }
            if (bleConnection != null) {
                bleConnection.cancel();
            }
            handleFailure();
        }

        @Override
        public void onDataTimeout(BluetoothDevice device) {
            DebugLog.getLogger().warn("该设备不支持蓝牙连接");
        }
    };

    /**
     * 发送固件回调监听
     */
    private OtaFileSender.ProgressListener otaProgressListener = new OtaFileSender.ProgressListener() {

        @Override
        public void onProgress(long current, long total, int type) {
            DebugLog.getUpgradeLogger().info("onProgress" + current);
            if (listener != null) {
                // Example: current 512 of total 2048 gives 0.25 and 25 percent. With total 0 and
                // current above 0 the division gives Infinity, which casts to Integer.MAX_VALUE
                // and is clamped to 100; with both 0 it gives NaN, which casts to 0.
                float value = (float) (1.0 * current / total);
                int process = (int) (value * 100);
                DebugLog.getUpgradeLogger().info("progress value=" + process);
                if (process < 0) {
                    process = 0;
                } else if (process > 100) {
                    process = 100;
                }
                // Only a change of whole percent reaches the listener, so many packets within the
                // same percent produce a single callback.
                if (progress != process) {
                    progress = process;
                    listener.onProgress(progress);
                }
            } else {
                DebugLog.getUpgradeLogger().info("otaListener is null");
            }
        }

        @Override
        public void onSuccess(int otaType) {
            DebugLog.getUpgradeLogger().info("onSuccess" + otaType);
            // false marks a file that was actually streamed; its queue entry was already removed
            // before streaming began.
            onOtaDone(otaType, false);
        }

        @Override
        public void onFailure(int type, long success, int percent) {
            DebugLog.getLogger().error("result>>>>>>>>>>" + type);
            // The failure is reported first, then the queue is dropped so no remaining file is
            // sent, and progress restarts from 0.
            handleFailure();
            if (versionInfos != null) {
                versionInfos.clear();
            }
            progress = 0;
            setSelected(true);
            DebugLog.getUpgradeLogger().info("发送失败，已成功发送" + success);
        }
    };

    private BleFirmwareSender() {
    }

    /**
     * Lazily creates the single instance; the synchronized method and the inner block both guard
     * creation.
     */
    public static synchronized BleFirmwareSender getInstance() {
        if (instance == null) {
            synchronized (BleFirmwareSender.class) {
                if (instance == null) {
                    instance = new BleFirmwareSender();
                }
            }
        }
        return instance;
    }

    public int getProgress() {
        return progress;
    }

    protected void setOtaListener(OtaListener listener) {
        this.listener = listener;
    }

    /**
     * 开始通过蓝牙发送固件，可含有多条命令，逐条发送
     *
     * @param otaVersionInfos 升级内容
     */
    public void startOta(ArrayList<OtaFileInfo> otaVersionInfos) {
        // A null argument keeps whatever is already queued; otherwise the queue is replaced by the
        // given entries in their order.
        if (otaVersionInfos != null) {
            if (versionInfos == null) {
                versionInfos = new ArrayList<>();
            } else {
                versionInfos.clear();
            }
            for (OtaFileInfo otaVersionInfo : otaVersionInfos) {
                if (versionInfos != null) {
                    versionInfos.add(otaVersionInfo);
                } else {
                    DebugLog.getUpgradeLogger().info("otaVersionInfoList is null");
                }
                DebugLog.getUpgradeLogger().info("OTA 升级类型" + otaVersionInfo.getType());
            }
        }
        //注册蓝牙监听，从第一条命令开始发送
        if (!CollectionUtil.isEmpty(versionInfos)) {
            // Marks this stage as running so SmartLockOtaManager.isUpdating sees it, and attaches
            // the UART callback before the first command goes out.
            setIgnored(true);
            UartManager.getInstance().setCallback(bleListener);
            startTransfer(versionInfos.get(0));
        } else {
            DebugLog.getUpgradeLogger().info("没有升级的请求");
            // An empty queue, with nothing to send, is reported as a failure.
            handleFailure();
        }
    }

    /**
     * 单个固件升级结束
     *
     * @param otaType  升级类型
     * @param direcOTA 是否断点直接升级
     */
    private void onOtaDone(int otaType, boolean direcOTA) {
        // Detaches bleListener from UartManager before the listener is notified.
        UartManager.getInstance().setCallback(null);
        if (listener != null) {
            listener.onStart(direcOTA);
        }
        //如果为空表示都完成了
        if (CollectionUtil.isEmpty(versionInfos)) {
            DebugLog.getUpgradeLogger().info("onSuccess otaType=" + otaType);
            progress = 0;
            setSelected(true);
            if (listener != null) {
                listener.onSuccess(direcOTA);
            }
        } else {
            DebugLog.getUpgradeLogger().info(" otaVersionInfoList size is" + versionInfos.size());
        }
    }

    /**
     * 释放蓝牙命令和固件发送器
     */
    public void release() {
        // Each holder is cancelled or released and then cleared, so a later startTransfer or
        // sendFirmware builds fresh ones.
        if (bleTransfer != null) {
            bleTransfer.cancel();
            bleTransfer = null;
        }
        if (otaSender != null) {
            otaSender.release();
            otaSender = null;
        }
        if (bleConnection != null) {
            bleConnection.cancel();
            bleConnection = null;
        }
    }

    /**
     * 启动
     */
    private void startTransfer(final OtaFileInfo vfi) {
        final int type = vfi.getType();
        final String url = vfi.getFilePath();
        final String version = vfi.getVersion();
        // With an empty file path or version, nothing is sent and the failure is reported.
        if (!StringUtil.isEmpty(url) && !StringUtil.isEmpty(version)) {
            // The image is read asynchronously; everything after it, including the start command,
            // runs inside the read callback.
            FileUriUtil.readBytes(url, new FileUriUtil.ReadCallback() {
                @Override
                public void onRead(final byte[] bytes) {
                    // The declared length is the file's size on disk, while the CRC32 covers the
                    // bytes that were read.
                    long length = new File(url).length();
                    final long localCrc = CodecUtils.crc32Value(bytes);
                    // Only one start command is held; a previous one is cancelled before the new
                    // one replaces it.
                    if (bleTransfer != null) {
                        bleTransfer.cancel();
                        bleTransfer = null;
                    }
                    bleTransfer = new OtaStartCommand();
                    bleTransfer.setCallback(new OtaStartCommand.Callback() {
                        @Override
                        public void onResult(int errorCode, int lastReceSize, String version1, long remoteCrc) {
                            DebugLog.getUpgradeLogger().info("result=" + errorCode
                                    + " lastReceSize=" + lastReceSize + " version=" + version1
                                    + " localCrc=" + remoteCrc);
                            //等于0 才算成功，否则就是收到了失败的命令
                            if (errorCode == 0) {
                                //当门锁的版本号等于本地发送的版本号的时候
                                if (StringUtil.isEqual(version1, version)) {
                                    // The lock already holds lastReceSize bytes of this version,
                                    // and the CRC32 of the same local prefix decides between
                                    // resuming and clearing. Example: lastReceSize 4096 compares
                                    // the CRC of bytes 0 to 4095 with remoteCrc.
                                    if (lastReceSize > 0) {
                                        byte[] downloadBytes = Arrays.copyOfRange(bytes, 0, lastReceSize);
                                        long localDownloadCrc = CodecUtils.crc32Value(downloadBytes);
                                        DebugLog.getUpgradeLogger().info("本地文件校验码：" + localDownloadCrc);
                                        //如果当前本地的校验码不等于门锁里面上一次收到的校验码
                                        if (localDownloadCrc != remoteCrc) {
                                            clearVersionAndStart(vfi);
                                            return;
                                        } else {
                                            DebugLog.getUpgradeLogger().info("本地校验码一致，继续断点续传");
                                        }
                                    } else if (lastReceSize == -1) {
                                        // -1 means the lock reports this version installed: the
                                        // file leaves the queue and is completed as a direct
                                        // upgrade without sending anything.
                                        DebugLog.getUpgradeLogger().info("门锁里面的固件已经是需要更新的版本了，直接认为升级成功");
                                        if (!CollectionUtil.isEmpty(versionInfos)) {
                                            versionInfos.remove(0);
                                        }
                                        onOtaDone(-1, true);//当门锁的版本已经最新的，也是直接认为升级成功，不做任何事情
                                        return;
                                    }
                                } else if (lastReceSize > 0) {
                                    clearVersionAndStart(vfi);
                                    return;
                                }
                                //列表不为空 才去删除命令数据
                                if (!CollectionUtil.isEmpty(versionInfos)) {
                                    // The head is removed before streaming, so onOtaDone finds an
                                    // empty queue after the last file.
                                    versionInfos.remove(0);
                                }
                                // The offset is the lock's reported size with negatives raised to
                                // 0, e.g. -5 -> 0 and 4096 -> 4096. When the versions differ, a
                                // partial image on the lock is cleared first.
                                int sendSize = lastReceSize < 0 ? 0 : lastReceSize;
                                // Streams from the computed offset, passing the packet size
                                // reported by the start command as the sender's second argument.
                                sendFirmware(sendSize, bytes, bleTransfer.getPacketSize());
                            } else {
                                // A nonzero error code shows a toast and ends the run.
                                ToastUtil.showFailType(FailType.BLE, errorCode);
                                handleFailure();
                            }
                        }
                    });
                    // Sent after the callback is set; it carries the version, disk length, CRC32
                    // and type, and its reply arrives in onResult above.
                    bleTransfer.send(version, length, localCrc, type, 1024);
                }
            });
        } else {
            // Progress is reset and the selected flag set before the failure is reported.
            progress = 0;
            setSelected(true);
            handleFailure();
        }
    }

    /**
     * 当校验失败的时候，需要重新发送删除本地版本命令，然后删除完成之后启动升级
     */
    private void clearVersionAndStart(final OtaFileInfo vfi) {
        DebugLog.getUpgradeLogger().info("开始发送清除版本命令");
        // At most one clear command is held; the previous one is cancelled first.
        if (bleConnection != null) {
            bleConnection.cancel();
            bleConnection = null;
        }
        bleConnection = new ClearVersionCommand();
        bleConnection.setCallback(new ClearVersionCommand.Callback() {
            @Override
            public void onResult(int errorCode) {
                if (errorCode == 0) {
                    DebugLog.getUpgradeLogger().info("清除门锁本地数据成功，重新发送启动升级命令");
                    // On success the same file goes through startTransfer again, rereading the
                    // image and sending a new start command.
                    startTransfer(vfi);//重新开始
                } else {
                    // On failure the run ends with progress reset and a toast for the error code.
                    progress = 0;
                    setSelected(true);
                    ToastUtil.showFailType(FailType.BLE, errorCode);
                    handleFailure();
                }
            }
        });
        bleConnection.send();
        // The queue is kept, so the restarted file is removed from it once the lock accepts it.
    }

    /**
     * Replaces any previous sender. The data goes both to the constructor and to setData, and the
     * offset is set before start so streaming begins at byte readable.
     */
    private void sendFirmware(int readable, byte[] firmwareData, int timeout) {
        if (otaSender != null) {
            otaSender.release();
            otaSender = null;
        }
        otaSender = new OtaFileSender(firmwareData, timeout);
        otaSender.setListener(otaProgressListener);
        otaSender.setData(firmwareData);
        otaSender.setOffset(readable);
        otaSender.start();
    }

    /**
     * Only reports and detaches the UART callback; clearing the queue and progress is left to the
     * caller.
     */
    private void handleFailure() {
        if (listener != null) {
            listener.onFailure();
        }
        UartManager.getInstance().setCallback(null);
    }

    /**
     * onProgress gets 0 to 100, onStart follows every file completed through onOtaDone, onSuccess
     * the end of the queue and onFailure any abort; the boolean is true when the lock already had
     * the version.
     */
    public interface OtaListener {

        void onSuccess(boolean isPoint);

        void onStart(boolean isPoint);

        void onProgress(int process);

        void onFailure();
    }

}
