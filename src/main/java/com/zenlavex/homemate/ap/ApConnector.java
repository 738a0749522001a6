/*
 * Drives the phone onto the Wi-Fi network whose SSID is passed to connect(), reporting progress
 * through the abstract callbacks. If the current network is not the target, connect() registers a
 * network-change receiver, arms a 30 s timeout and starts a background polling thread that scans
 * for the SSID and calls connectOpen when it appears. Later network changes post
 * WHAT_CONNECT_TARGET_NETWORK, which rechecks the network and restarts polling if it is still
 * wrong. The polling thread and the Handler share the volatile canceled and timedOut flags and the
 * lastAttemptTime field, and every callback runs through the Handler, on the thread that built the
 * connector.
 */
package com.zenlavex.homemate.ap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;

/**
 * 连接上AP的工具，设置好ssid后，调用“connect”即可自动监听、扫描、连接；
 * 接着再自动监听网络状态，如果切换到目标网络，那么重新连接它。
 *
 */
public abstract class ApConnector implements Handler.Callback, NetChangeReceiver.NetworkInfoListener {
    private static final String TAG = ApConnector.class.getSimpleName();

    /**
     * Handler message codes; the code 5 is used as a literal for the deferred polling retry and is
     * not declared here.
     */
    private static final int WHAT_CONNECTING = 0;
    private static final int WHAT_TIMEOUT = 1;
    private static final int WHAT_FOUND_DEVICE = 2;
    private static final int WHAT_CONNECT_TARGET_NETWORK = 3;
    private static final int WHAT_TIMEOUT_CANCEL = 4;

    /**
     * 最长连接时间
     */
    private static final long DEFAULT_TIMEOUT = 30 * 1000;
    /**
     * Minimum gap between the starts of two scan attempts, 5000 ms; a polling thread started
     * sooner defers itself by posting message 5 for the remaining time.
     */
    private static final long TIME_CYCLE_MIN = 5 * 1000;

    //是否取消
    private volatile boolean canceled = false;
    // 统计时间无响应，超时
    private volatile boolean timedOut = false;

    // 需要连接的WiFi的SSID
    private String ssid = null;


    private Handler handler;
    private WifiHelper wifiHelper;

    private NetChangeReceiver networkReceiver;

    private Context context;

    // 上次开始扫描的时间
    private long lastAttemptTime;
    /**
     * 构造函数
     *
     */
    public ApConnector(Context context) {
        this.context = context;
        wifiHelper = new WifiHelper(this.context);
        // Handler(Callback) binds to the constructing thread's Looper, so the constructor must run
        // on a thread that has one, and every handleMessage call runs there.
        handler = new Handler(this);
    }

    /**
     * 自动监听、扫描、连接设备AP，之后监听网络切换，如果切换了，将会尝试重连
     *
     * @param targetSsid 要连接设备的AP SSID，是必装参数
     */
    public void connect(String targetSsid) {
        // The SSID is stored first because isWifiConnected compares the current network against
        // it.
        ssid = targetSsid;
        // When the phone is already on the target network, isWifiConnected has already delivered
        // onCredentials and stopped listening, so nothing else is started.
        if (!isWifiConnected()) {
            DebugLog.getAp().info("未连接成功，主动去连接");
            startNetworkListening();
            canceled = false;
            timedOut = false;
            // Messages from an earlier run, including its timeout, are cleared before the new 30 s
            // timeout is armed; reversing these two steps would delete the new timeout.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(WHAT_TIMEOUT_CANCEL, DEFAULT_TIMEOUT);
            sendDelayedMessage(WHAT_CONNECTING, null, 0);
            startPolling();
        }
    }

    /**
     * 查看是否已经当前网络就是目标的
     *
     * @return 是否已连接
     */
    private boolean isWifiConnected() {
        boolean isConnected = false;
        // On a match, every pending message (timeout, retry, scan result) is dropped first, so no
        // late onTimeout or onConnectFailed follows the success.
        if (wifiHelper != null && wifiHelper.isInTargetNetwork(ssid)) {
            isConnected = true;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            try {
                WifiInfo wifiInfo = wifiHelper.getConnectionInfo();
                DebugLog.getAp().info(wifiInfo != null ? "wifi bssid=" + wifiInfo.getBSSID() : "wifi bssid is null");
                // An exception from the helper is logged and swallowed; listening is still stopped
                // and true is still returned.
                onCredentials(wifiHelper.getCurrentSsid(), wifiHelper.getGatewayIp());
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }

            stopNetworkListening();
            DebugLog.getAp().info("认为已经连接成功了");
        }
        return isConnected;
    }

    /**
     * 开启设备AP的查找任务
     */
    private void startPolling() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                DebugLog.getAp().info("isCanceled=" + canceled + "isTimeout=" + timedOut);
                // The flags are re-read on each pass, so cancel() or the 30 s timeout ends the
                // loop at its next check rather than interrupting a scan in progress.
                while (!(canceled || timedOut) && wifiHelper != null) {
                    // On the first run lastAttemptTime is 0, so cycle is huge and the scan
                    // proceeds; if the last attempt started 2000 ms ago, cycle is 2000, message 5
                    // is posted for 3000 ms later and this thread ends.
                    long cycle = System.currentTimeMillis() - lastAttemptTime;
                    if (cycle < TIME_CYCLE_MIN) {
                        DebugLog.getAp().info("时间间隔小于5s，延时重试");
                        handler.sendEmptyMessageDelayed(5, TIME_CYCLE_MIN
                                - cycle);
                        break;
                    }
                    lastAttemptTime = System.currentTimeMillis();
                    String ssid = null;
                    try {

                        // A result of "empty" ends the attempt through WHAT_TIMEOUT, which leads
                        // to onConnectFailed. A null result makes equals throw, and the catch
                        // below logs it and ends the thread with no callback.
                        ssid = wifiHelper.scanForSsid(ApConnector.this.ssid);
                        if (ssid.equals("empty")) {
                            sendDelayedMessage(WHAT_TIMEOUT, null, 0);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                        return;
                    }
                    // Once the device SSID is found it is reported, a join is requested and the
                    // thread ends; the next step comes from the network-change broadcast, not from
                    // this loop.
                    if (!TextUtils.isEmpty(ssid)) {
                        sendDelayedMessage(WHAT_FOUND_DEVICE, ssid, 0);
                        try {
                            wifiHelper.connectOpen(ssid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.getComm().errorTrace(e);
                        }
                        break;
                    } else {
                        try {
                            // An empty scan result waits 3 s and rescans within the same thread;
                            // the 5 s guard above only spaces attempts across separate threads.
                            sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            DebugLog.getComm().errorTrace(e);
                            break;
                        }
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * 开始监听网络状态
     */
    private void startNetworkListening() {
        // Any earlier receiver is unregistered first, so repeated connect() calls never leave two
        // receivers registered.
        stopNetworkListening();
        networkReceiver = new NetChangeReceiver(context);
        networkReceiver.register(this);

    }

    /**
     * 取消网络监听
     */
    private void stopNetworkListening() {
        if (networkReceiver != null) {
            networkReceiver.unregister();
            networkReceiver = null;
        }
    }

    /**
     * 结束连接，包括：扫描、监听
     */
    public void cancel() {
        // The polling thread is not interrupted; it stops at its next flag check, and any message
        // it posts after this still reaches handleMessage.
        canceled = true;
        handler.removeCallbacksAndMessages(null);
        stopNetworkListening();
    }

    /**
     * 处理WHAT_CONNECTING，WHAT_TIMEOUT，WHAT_FOUND_DEVICE，WHAT_CONNECT_TARGET_NETWORK这些内部消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_CONNECTING:
                onConnecting();
                break;
            // WHAT_TIMEOUT is the scan-failure path, not the 30 s timer: the attempt is cancelled
            // and then reported as failed.
            case WHAT_TIMEOUT:
                cancel();
                onConnectFailed();
                handler.removeCallbacksAndMessages(null);
                break;
            case WHAT_FOUND_DEVICE:
                onDeviceResponse((String) msg.obj);
                break;
            // This is reached from onNetworkChanged. If the network the phone just joined is not
            // the target, scanning starts again.
            case WHAT_CONNECT_TARGET_NETWORK:
                if (!isWifiConnected()) {
                    startPolling();
                }
                break;
            // The 30 s timer only sets timedOut, which stops the polling loop and blocks message 5
            // retries; it does not unregister the network receiver.
            case WHAT_TIMEOUT_CANCEL:
                timedOut = true;
                onTimeout();
                break;
            // The deferred retry posted by the 5 s guard; it restarts polling unless the target is
            // already joined or the 30 s timer has fired.
            case 5:
                if (!isWifiConnected() && !timedOut) {
                    startPolling();
                } else {
                    DebugLog.getAp().info("不在重试连接");
                }
                break;

        }
        return true;
    }

    @Override
    public void onNetworkChanged(NetworkInfo networkInfo) {
        // Only connected Wi-Fi events before the timeout trigger a recheck; a null NetworkInfo,
        // which the receiver passes when no network is active, is ignored.
        if (!timedOut && networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            sendDelayedMessage(WHAT_CONNECT_TARGET_NETWORK, null, 0);
        }
    }

    /**
     * Used with delay 0 so that results found on the polling thread are handed to the Handler's
     * thread before any callback runs.
     */
    private void sendDelayedMessage(int what, Object obj, int delay) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * 正在连接，等待目标AP被发现
     */
    public abstract void onConnecting();

    /**
     * 返回WiFi的SSID和网关IP
     *
     * @param ssid      WiFi的SSID
     * @param gatewayIp 网关IP
     */
    public abstract void onCredentials(String ssid, String gatewayIp);

    /**
     * 扫描结果为空时，认为连接失败
     */
    public abstract void onConnectFailed();

    /**
     * 发现设备WiFi时返回扫描结果
     *
     * @param result
     */
    public abstract void onDeviceResponse(String result);
    /**
     * 一直在搜索设备,当超时后会调用此方法
     */
    public abstract void onTimeout();
}
