/*
 * Drives the wait after a smart lock firmware upload. One shared instance registers itself with
 * the firmware and Bluetooth helper singletons and runs a once-per-second countdown on a Handler.
 * Partway through the countdown it tries to reconnect to the lock, and once connected it queries
 * the firmware version. Results go to one RebootListener. setActivity should be called before
 * reconnection starts, because the connect call passes that activity on.
 */
package com.zenlavex.homemate.device.smartlock.ble.firmware;

import android.os.Handler;
import android.os.Message;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.smartlock.helper.BleConnectHelper;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.update.NetStateFlags;

/**
 * 设备升级管理类
 */
public class BleUpgradeManager extends NetStateFlags implements BleConnectHelper.ScanStateListener, FirmwareUpgradeManager.UpgradeStatusListener {


    /**
     * Seconds left in the reboot wait. startRebootWait sets it to 60 and each tick message
     * decrements it.
     */
    private int countdown;// 倒计时
    /**
     * Cleared in startRebootWait and set by the connect callback. It stops further connect
     * attempts and chooses between onTimeout and onReconnected at the end.
     */
    private boolean reconnected; // 记录是否重新连接上门锁
    private BaseActivity activity;
    private Device device;
    private BleConnectHelper bleHelper;
    private FirmwareUpgradeManager bleConnector;
    private RebootListener listener;
    private static BleUpgradeManager instance;

    private BleUpgradeManager() {

    }

    /**
     * Besides creating the instance on first use, every call re-runs initDependencies, so this
     * instance is registered again as listener on both helper singletons.
     */
    public static synchronized BleUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (BleUpgradeManager.class) {
                if (instance == null) {
                    instance = new BleUpgradeManager();
                }
            }
        }
        instance.initDependencies();
        return instance;
    }

    private void initDependencies() {
        bleConnector = FirmwareUpgradeManager.getInstance();
        bleConnector.setListener(this);

        bleHelper = BleConnectHelper.getInstance();
        bleHelper.setScanStateListener(this);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setNext(RebootListener listener) {
        this.listener = listener;
    }


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that first
     * built the instance. Message 1 is a countdown tick and message 2 is a delayed firmware
     * version query.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                countdown--;
                onCountdownTick();
            } else if (message.what == 2) {
                DebugLog.getPrimary().info("mHandler 处理延时读取版本信息");
                bleConnector.queryFirmwareVersion(device);
            }
        }
    };

    /**
     * Runs once per tick. Starting from 60, the first tick gives 59. Connect attempts begin when
     * the count reaches 49, about 11 seconds in, and repeat each tick until connected. The tick
     * that brings the count to -1, about 61 seconds in, schedules nothing more and reports the
     * result.
     */
    public void onCountdownTick() {
        if (countdown < 0) {
            setSelected(true);
            if (handler != null) {
                // Drops a version query that is still pending, so none runs after the result is
                // reported.
                handler.removeMessages(2);
            }
            if (listener != null) {
                if (!reconnected) {
                    listener.onTimeout();
                } else {
                    listener.onReconnected();
                }
            }
        } else {
            DebugLog.getPrimary().info("固件上传完成，开始60s倒计时检查门锁是否重启完成 " + countdown + "s");
            if (listener != null) {
                listener.onCountdown(countdown);
            }
            // Schedules the next tick before any connect attempt, so the countdown keeps going
            // whether or not connecting succeeds.
            handler.sendEmptyMessageDelayed(1, 1000);

            if (!reconnected && countdown < 50) {
                connectDevice(device, new BleConnectHelper.ConnectCallback() {
                    @Override
                    public void onConnected() {
                        // 连接成功，尝试读取版本
                        reconnected = true;
                        DebugLog.getPrimary().info("重新连接设备成功，开始获取设备信息");
                        if (handler != null) {
                            // 清空消息防止重复发送
                            handler.removeMessages(2);
                            // 延迟2秒后读取版本信息
                            handler.sendEmptyMessageDelayed(2, 2000);
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts or restarts the wait: it clears the reconnect flag and keeps the device for later
     * connects and version queries. It also removes any queued tick, so only one chain of ticks
     * runs.
     */
    public void startRebootWait(Device device) {
        setIgnored(true);
        reconnected = false;
        this.device = device;
        //开始60s倒计时
        countdown = 60;
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    public void connectDevice(Device device, BleConnectHelper.ConnectCallback callback) {
        // 初始化扫描回调
        if (bleHelper == null) {
            bleHelper = BleConnectHelper.getInstance();
            bleHelper.setScanStateListener(this);
        }

        if (device != null) {
            // The callback runs at once only if both the UART layer for this address and the
            // helper report connected. Otherwise a connect starts, unless a scan is already
            // running, in which case this call neither connects nor invokes the callback.
            if (UartManager.getInstance().isConnected(device.getBlueExtAddr()) && bleHelper.isConnected()) {
                DebugLog.getSecondary().debug("蓝牙已经连接成功，可以直接发送命令");
                if (callback != null) {
                    callback.onConnected();
                }
            } else {
                if (bleHelper.isScanning()) {
                    DebugLog.getSecondary().debug("已经开始扫描，无需重新开始");
                } else {
                    bleHelper.connect(activity, device.getBlueExtAddr(), callback);
                }
            }
        } else {
            DebugLog.getPrimary().info("device is null");
        }
    }

    @Override
    public void onUnsupported() { // 设备不支持蓝牙
        setSelected(true);
        DebugLog.getPrimary().error("onBleNotSupport");
    }

    @Override
    public void onScanRequired() { // 蓝牙没打开
        setSelected(true);
        DebugLog.getPrimary().error("onBleNotOpen");
    }

    @Override
    public void onScanFailed() { // 蓝牙出错
        setSelected(true);
        DebugLog.getPrimary().error("onBleStateError");
    }

    /**
     * Unlike most callbacks here, this one and onFinished only log and leave the inherited flag
     * untouched.
     */
    @Override
    public void onConnectError() {
        DebugLog.getPrimary().error("onBleScanStart");
    }

    @Override
    public void onConnectInterrupt() {
        setSelected(true);
    }

    @Override
    public void onDenied() {
        setSelected(true);
        DebugLog.getPrimary().error("onBlePermissionDenied");
    }

    @Override
    public void onLocationOff() {
        setSelected(true);
        DebugLog.getSecondary().error("onBlePermissionDenied");
    }

    @Override
    public void onConnectFail() {
        setSelected(true);
        DebugLog.getPrimary().error("onBleConnectFail");
    }

    @Override
    public void onReady() {
        setSelected(true);

    }

    @Override
    public void onUnavailable() {
        setSelected(true);
        DebugLog.getPrimary().error("onDataNotExists");
    }

    @Override
    public void onFinished() {
        DebugLog.getPrimary().error("onBleConnect");
    }

    // 升级状态监听
    @Override
    public void onStatusChanged(int status) {
        // Status 2, 3 or 4 zeroes the count and removes queued ticks, which ends the countdown
        // without sending onTimeout or onReconnected. Every status is still passed to the
        // listener.
        setSelected(true);
        if (status == 2 || status == 4 || status == 3) {
            countdown = 0;
            handler.removeMessages(1);
        }
        if (listener != null) {
            listener.onUpgradeStatus(status);
        }
    }

    // 重启状态回调
    public interface RebootListener {
        void onCountdown(int countdown); // 倒计时
        void onTimeout(); // 倒计时结束仍未重新连接
        void onUpgradeStatus(int status); // 升级状态改变-对应 onStatusChanged
        void onReconnected(); // 倒计时结束时已重新连接
    }
}
