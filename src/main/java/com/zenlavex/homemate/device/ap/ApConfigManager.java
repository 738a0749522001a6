/*
 * Provisions a device onto the home Wi-Fi through the device's own access point. The phone joins
 * the device hotspot with ApConnector and reads device info with DeviceQueryTask. Devices
 * reporting software version 3 or higher get the credentials at once. Older devices are asked to
 * scan until the target SSID appears in WifiListManager, and only then are the credentials sent. A
 * Handler schedules scan rechecks (message 3), retry scans (message 1) and the set-wifi send
 * (message 2), while deviceIp, device, refreshing and configSucceeded are shared by all the
 * callbacks. setWifiInfo and setApConfigListener are meant to be called before connectAp.
 */
package com.zenlavex.homemate.device.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenlavex.homemate.ap.ApTask;
import com.zenlavex.homemate.ap.DeviceQueryTask;
import com.zenlavex.homemate.ap.ApConnector;
import com.zenlavex.homemate.ap.EntityDevice;
import com.zenlavex.homemate.ap.EntitySetWifiResult;
import com.zenlavex.homemate.ap.EntityWifi;
import com.zenlavex.homemate.ap.WifiHelper;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ApConfigManager {
    private static final String logTag = ApConfigManager.class.getName();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private static volatile ApConfigManager instance = null;
    /**
     * IP address received when the phone joins the device hotspot; every scan request is sent to
     * it.
     */
    private String deviceIp;
    /**
     * Cached device info. When it is non-null, a later hotspot connection skips the info query,
     * and refreshWifiList uses the device-reported list. clearState resets it to null.
     */
    private EntityDevice device;

    private String ssid, password, cipherType;
    /**
     * Count of retry scans for older devices, reset to 0 in handleDeviceInfo. Message 1 increments
     * it before checking, so counts 1 to 4 send a new scan and count 5 gives up.
     */
    private int refreshCount;

    /**
     * refreshing is set when the user refreshes manually and stops checkCachedWifi from starting
     * the configuration by itself. configSucceeded marks that a set-wifi request was sent or is
     * scheduled; it blocks a second send and makes a later read error count as success.
     */
    private boolean refreshing, configSucceeded;

    private ApTask apConfigSocket;
    private ApConnector apScanConnector;
    private WifiListManager wifiListManager;
    private ApConfigListener listener;
    private WifiHelper apNetworkHelper;
    private DeviceQueryTask deviceInfoFetcher;


    /**
     * Must be called before a setup starts. handleSpecialModel rewrites ssid and password only for
     * the device's set-wifi request; the phone rejoins with the values given here.
     */
    public void setWifiInfo(String ssid, String password, String cipherType) {
        this.ssid = ssid;
        this.password = password;
        this.cipherType = cipherType;
    }

    /**
     * Lazily builds the single manager with the application context. The inner branch returns the
     * new instance directly, and later calls take the outer fast path.
     */
    public static ApConfigManager getInstance() {
        if (instance == null) {
            synchronized (ApConfigManager.class) {
                if (instance == null) {
                    return instance = new ApConfigManager(ViHomeApplication.getContext());
                }
            }
        }
        return instance;
    }


    /**
     * The anonymous callbacks built here capture this manager, so they read the current field
     * values each time they fire rather than the values at construction.
     */
    private ApConfigManager(Context context) {
        wifiListManager = new WifiListManager();
        apNetworkHelper = new WifiHelper(context);

        initApScanConnector(context);

        //获取设备信息，区分新旧版本
        initDeviceInfoFetcher();

        initApConfigSocket();
    }

    /**
     * Only starts joining the hotspot. Progress comes back through the ApConnector callbacks, and
     * onCredentials is the success path.
     */
    public void connectAp(String ssid) {
        if (apScanConnector != null) {
            DebugLog.getDevLogger().info("开始连接");
            apScanConnector.connect(ssid);
        } else {
            DebugLog.getDevLogger().info("apScanAndConnect is null");
        }
    }

    private void initApScanConnector(Context context) {
        apScanConnector = new ApConnector(context) {

            @Override
            public void onConnecting() {
                Log.d(logTag, "onStartScan()");
            }

            @Override
            public void onConnectFailed() {
                Log.d(logTag, "onScanEmpty()");
            }

            @Override
            public void onDeviceResponse(String ssid) {
                DebugLog.getDevLogger().info("onStartConnect()-ssid:" + ssid);
            }

            // Records the device IP and moves on. If device info is already cached, as on a
            // reconnect, it goes straight to handleDeviceInfo; otherwise it queries the device
            // first.
            @Override
            public void onCredentials(String ssid, String ip) {
                DebugLog.getDevLogger().info("onConnected() ip=" + ip);
                deviceIp = ip;
                DebugLog.getDevLogger().info("连接设备热点成功，开始获取设备信息，区别新旧版本");
                if (listener != null) {
                    listener.onApConnected();
                }
                //没有获取过device信息时，才需要重新获取设备信息，判断新旧版本
                if (device == null) {
                    DebugLog.getDevLogger().info("需要重新获取设备信息");
                    deviceInfoFetcher.connectAndQuery(ip);
                } else {
                    DebugLog.getDevLogger().info("不需要重新获取设备信息");
                    handleDeviceInfo();
                }
            }

            @Override
            public void onTimeout() {
                DebugLog.getDevLogger().info("onTimeout()");
                if (listener != null) {
                    listener.onApConnectTimeout();
                }
            }
        };
    }

    /**
     * 初始化设备信息获取器
     */
    private void initDeviceInfoFetcher() {
        // Results of the device info query; a non-null device is cached and feeds
        // handleDeviceInfo.
        deviceInfoFetcher = new DeviceQueryTask() {
            @Override
            protected void onDeviceResult(EntityDevice device) {
                if (device != null) {
                    ApConfigManager.this.device = device;
                    handleDeviceInfo();
                } else {
                    DebugLog.getDevLogger().info("获取的设备getEntityDevice is NULL");
                }
            }

            @Override
            protected void onTimeout() {
                DebugLog.getDevLogger().info("发送获取设备信息命令没有返回");
                if (listener != null) {
                    listener.onNoResponse();
                }
            }


            @Override
            public void onConnectError() {
                DebugLog.getDevLogger().info("创建socket异常");
                if (listener != null) {
                    listener.onNoResponse();
                }
            }

            @Override
            public void onSendError() {
                if (listener != null) {
                    listener.onSendFail();
                }
            }

            @Override
            public void onReadError() {
                DebugLog.getDevLogger().info("接收到了异常");
                // Once a set-wifi request has been sent, the device dropping the link is expected,
                // so the read error is not reported as an exception.
                if (listener != null && !configSucceeded) {
                    listener.onException();
                } else {
                    DebugLog.getDevLogger().info("onApConfigListener is null");
                }
            }
        };
    }

    /**
     * Chooses the configuration path from the cached device's software version and does nothing
     * when no device is cached.
     */
    private void handleDeviceInfo() {
        if (device != null) {
            if (listener != null) {
                listener.onDeviceInfo(device);
            }
            if (isNewVersion(device)) {
                DebugLog.getDevLogger().info("添加的是新版本设备");
                // Keeps the plain credentials, because handleSpecialModel rewrites the fields in
                // place. They are restored right after the send, so the rejoin and later SSID
                // lookups use the unescaped values.
                String rawSsid = ssid, rawPassword = password;
                handleSpecialModel(device);

                // Set before sending, so a read error caused by the device leaving its hotspot is
                // handled as success.
                configSucceeded = true;
                apConfigSocket.sendSetWifiRequest(ssid, password);
                ssid = rawSsid;
                password = rawPassword;
                if (listener != null) {
                    listener.onConfigComplete();
                }
            } else {
                DebugLog.getDevLogger().info("添加的是旧版本设备");
                // For older devices, seeds the list with the phone's own scan and resets the retry
                // state. Then it checks whether the target SSID is already known before asking the
                // device to scan.
                List<ScanResult> list = apNetworkHelper.scanResults();
                wifiListManager.updateScanResults(list);
                refreshing = false;
                configSucceeded = false;
                refreshCount = 0;
                if (!checkCachedWifi()) {
                    DebugLog.getDevLogger().info("检测已有缓存没有指定的ssid，重新获取");
                    apConfigSocket.sendScanRequest(deviceIp);
                    // Removes any pending recheck so that only one runs, 200 ms after this scan
                    // request. Message 1 starts the retry loop after 10 s if the SSID still has
                    // not appeared.
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 200);
                    handler.sendEmptyMessageDelayed(1, 10000);
                }
            }
        }
    }

    /**
     * ApTask carries the scan and set-wifi requests to the device, and its callbacks finish or
     * fail the setup.
     */
    private void initApConfigSocket() {
        apConfigSocket = new ApTask() {

            @Override
            public void onConnectError() {
                DebugLog.getDevLogger().error("接收到了 onConnectFail()");
                if (listener != null) {
                    listener.onNoResponse();
                } else {
                    DebugLog.getDevLogger().info("onApConfigListener is null");
                }
            }

            @Override
            public void onSendError() {
                DebugLog.getDevLogger().error("onSendFail()");
                // Stops the retry loop so that no more scan requests follow a failed send.
                handler.removeMessages(1);
                if (listener != null) {
                    listener.onSendFail();
                }
            }

            @Override
            protected void onWifiScanResult(EntityWifi wifi) {
                if (wifiListManager != null) {
                    wifiListManager.addOrUpdateWifi(wifi);
                    // Each network the device reports may be the target SSID; if it is,
                    // checkCachedWifi schedules the set-wifi send.
                    checkCachedWifi();
                }
            }

            @Override
            protected void onSetWifiResult(EntitySetWifiResult entitySetWifiResult) {
                // A result of 0 means the device accepted the credentials. Cached lists and device
                // info are cleared, and the phone rejoins the home network using the restored
                // plain credentials.
                if (entitySetWifiResult.getResult() == 0) {
                    DebugLog.getDevLogger().info("配置wifi密码成功，手机主动连接旧的wifi");
                    clearState();

                    //首选连接
                    apNetworkHelper.connectWithCipher(ssid, password, cipherType);
                    DebugLog.getDevLogger().info("开始20s重新连接外网超时判断倒计时");
                    if (listener != null) {
                        listener.onSetupSuccess();
                    }
                } else if (entitySetWifiResult.getResult() == 404) {//找不到指定名称的Wi-Fi
                    // Clears the flag so that checkCachedWifi can trigger another send once a new
                    // scan reports the SSID.
                    configSucceeded = false;
                    apConfigSocket.sendScanRequest(deviceIp);
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 200);
                }
            }


            @Override
            public void onReadError() {
                //如果是异常，要区分是不是配置已经成功
                clearState();
                if (configSucceeded) {
                    DebugLog.getDevLogger().info("设置完成WiFi，异常当设置完成处理");
                    if (listener != null) {
                        listener.onSetupSuccess();
                    }
                } else {
                    DebugLog.getDevLogger().info("未完成WiFi，捕获到了异常");
                    handler.removeMessages(1);
                    if (listener != null) {
                        listener.onException();
                    }
                }
            }

            @Override
            protected void onTimeout() {
                //超时就认为之前设置成功了，和设置成功一样的方式处理
                DebugLog.getDevLogger().info("设置完wifi和密码超时");

                //首选连接
                apNetworkHelper.connectWithCipher(ssid, password, cipherType);
                DebugLog.getDevLogger().info("开始20s重新连接外网超时判断倒计时");
                if (listener != null) {
                    listener.onSetupSuccess();
                }
            }
        };
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the manager. Messages: 1 retries a device scan, 2 sends the credentials, and 3
     * rechecks the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //要求旧版本设备重新获取
                    refreshCount++;
                    // Each retry resends the scan, schedules a recheck after 200 ms and the next
                    // retry after 6 s. With the first retry at 10 s, the fifth message, at about
                    // 34 s, gives up.
                    if (refreshCount < 5) {
                        apConfigSocket.sendScanRequest(deviceIp);
                        handler.removeMessages(3);
                        handler.sendEmptyMessageDelayed(3, 200);
                        handler.sendEmptyMessageDelayed(1, 6000);
                    } else {
                        DebugLog.getDevLogger().info("超出了刷新设备的最高次数");
                        if (listener != null) {
                            // After the retries run out, the user is offered the device-reported
                            // list plus the phone's 5 GHz results to pick from by hand.
                            ArrayList<Object> list = wifiListManager.getWifiList(0);
                            listener.onWifiList(list);
                        }
                    }
                    break;
                case 2:
                    //列表中已有指定的wifi，发送配置命令
                    configSucceeded = true;
                    handler.removeMessages(1);
                    apConfigSocket.sendSetWifiRequest(ssid, password);
                    if (listener != null) {
                        listener.onConfigComplete();
                    }
                    break;
                case 3:
                    //延时检测缓存中是否有指定的wifi
                    checkCachedWifi();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns true only when it has scheduled message 2, 500 ms later. It returns false during a
     * manual refresh, after configuration has started, or while the SSID is still missing from the
     * device-reported list.
     */
    private boolean checkCachedWifi() {
        if (!refreshing && !configSucceeded) {
            if (wifiListManager.containsWifi(ssid)) {
                DebugLog.getDevLogger().info("检测到旧版本返回的列表有指定的wifi");
                if (handler != null) {
                    //先标记为已配置，防止重复进入下一步配置
                    configSucceeded = true;
                    handler.sendEmptyMessageDelayed(2, 500);
                    return true;
                }
            }
        }
        return false;
    }

    public void setApConfigListener(ApConfigListener listener) {
        this.listener = listener;
    }

    public interface ApConfigListener {

        void onWifiList(ArrayList<Object> list);

        void onDeviceInfo(EntityDevice device);

        void onApConnected();

        void onApConnectTimeout();

        void onSendFail();

        //Wi-Fi配置成功
        void onSetupSuccess();

        //已发送Wi-Fi配置信息
        void onConfigComplete();

        void onException();

        void onNoResponse();
    }

    /**
     * 版本号以v 开头  以.分割  大于等于3  才表示是新版本
     * v3.3-822 这个格式
     */
    private boolean isNewVersion(EntityDevice device) {
        if (device != null) {
            String version = device.getSoftwareVersion();
            if (version != null) {
                if (version.startsWith("v")) { // &第一个字符是小写字母v
                    if (version.contains(".")) {// 并且包含字符.
                        String firstString = version.substring(1, version.length() - 1).split("\\.")[0];//v3.3 截取 3.-->得到3
                        int parseInt = Integer.parseInt(firstString);
                        if (parseInt >= 3) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Clears only the cached lists and the device; refreshing, configSucceeded, refreshCount and
     * deviceIp keep their values.
     */
    public void clearState() {
        if (wifiListManager != null) {
            wifiListManager.clear();
        }
        device = null;
    }

    /**
     * A null callback unregisters the list listener. Otherwise refreshing is set, which holds back
     * automatic configuration. With cached device info, results arrive later through
     * onWifiScanResult. Without it, the phone's scan is delivered at once, but only when that scan
     * is not empty.
     */
    public void refreshWifiList(WifiListCallback callback) {
        if (callback == null && wifiListManager != null) {
            DebugLog.getDevLogger().info("取消监听");
            wifiListManager.setSortAndCallback(0, null);
        } else if (apConfigSocket != null) {
            refreshing = true;
            //刷新列表时，strategy为 0=设备上传的列表，1=手机扫描的列表
            int sort = device != null ? 0 : 1;
            wifiListManager.setSortAndCallback(sort, new ApConfigManager.WifiListCallback() {

                @Override
                public void onListReady(ArrayList<Object> data) {
                    callback.onListReady(data);
                }
            });

            if (device != null && apConfigSocket != null) {
                DebugLog.getDevLogger().info("刷新wifi列表，通过设备");
                apConfigSocket.sendScanRequest(deviceIp);
                // 不能连续的发送
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 200);
            } else {
                DebugLog.getDevLogger().info("刷新wifi列表，通过手机");
                List<ScanResult> list = apNetworkHelper.scanResults();
                wifiListManager.updateScanResults(list);
            }
        }
    }

    public interface WifiListCallback {

        public void onListReady(ArrayList<Object> data);

    }

    /**
     * Applies only to devices with an empty model id or one specific model id. For these, '+', ','
     * and '=' in both the ssid and password fields are replaced by backslash escape sequences, and
     * the fields are changed in place.
     */
    private void handleSpecialModel(EntityDevice device) {
        if (device != null) {
            String modelId = device.getModelId();
            //COCO特殊处理
            if (TextUtils.isEmpty(modelId) || modelId.equals("7f831d28984a456698dce9372964caf3")) {
                DebugLog.getDevLogger().info("特殊处理COCO");

                ssid = ssid.replace("+", "\\\\2B");
                ssid = ssid.replace(",", "\\\\2C");
                ssid = ssid.replace("=", "\\\\3D");
                password = password.replace("+", "\\\\2B");
                password = password.replace(",", "\\\\2C");
                password = password.replace("=", "\\\\3D");
            }
        }
    }

    /**
     * Returns the SSID the phone is connected to now, or an empty string when there is no helper.
     */
    public String getApAddress() {
        if (apNetworkHelper != null) {
            return apNetworkHelper.getCurrentSsid();
        } else {
            return "";
        }
    }

    /**
     * Drops the singleton reference, pending handler messages and the listener; the next
     * getInstance builds a fresh manager with empty state.
     */
    public void release() {
        // 临时连接的类不需要了
        handler.removeCallbacksAndMessages(null);
        listener = null;
        instance = null;
    }
}
