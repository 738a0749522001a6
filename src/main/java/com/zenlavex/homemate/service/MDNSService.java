/*
 * Reports to a single listener whether one device is on the same local network as the phone. The
 * device arrives as a serializable "device" extra through startService, and a client binds through
 * LocalBinder to call setListener. On each network change from NetChangeHelper, network types 0
 * and 2 post handler message 1, which reports "not in LAN". Other types run a DeviceSearcher scan,
 * unless MusicService is running, and report whether the device is among the results. onCreate
 * creates the handler before registering for network changes, because onNetChanged uses it.
 */
package com.zenlavex.homemate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.NetChangeHelper;
import com.zenlavex.homemate.model.device.DeviceSearcher;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.NetUtils;

import java.util.List;

public class MDNSService extends Service implements NetChangeHelper.NetChangeListener {
    final private int defaultMode = 1;
    /**
     * Replaced on every start command. Until a start command delivers a device, scan results are
     * ignored.
     */
    private Device device;

    public MDNSService() {

    }

    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MDNSService getService() {
            return MDNSService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.getComm().debug("");
        initHandler();
        NetChangeHelper.getInstance((Context) this).addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.getComm().debug("intent:" + intent);
        device = (Device) intent.getSerializableExtra("device");
        DebugLog.getDeviceLog().debug("mDevice：" + device);
        // With no device, START_NOT_STICKY keeps the system from restarting the service. With a
        // device, START_REDELIVER_INTENT restores the same extra after a restart.
        if (device == null) {
            return Service.START_NOT_STICKY;
        }
        return Service.START_REDELIVER_INTENT;
    }

    private Handler handler;

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 1 carries no data and only reports "not in LAN". Returning false lets
                // Handler's own handleMessage run as well.
                if (msg.what == 1) {
                    // 不在同一个局域网
                    if (listener != null) {
                        listener.onLanStateChanged(false);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onNetChanged() {
        int netType = NetUtils.getNetworkState(this);
        String netTypeName = NetUtils.getNetTypeName(netType);
        DebugLog.getComm().debug("Current net status is " + netTypeName);

        // Any pending message 1 is removed before a new one is queued, so at most one is
        // outstanding. A delay of 0 delivers it after the current callback returns.
        if (netType == 0 || netType == 2) {
            if (handler != null && handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessageDelayed(1, 0);
        } else {
            if (handler != null && handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            // A network change that happens while MusicService is running does not trigger a scan.
            boolean isTalking = AppUtils.isServiceRunning(this, MusicService.class.getName());
            if (!isTalking) {
                startLanScan();
            }
        }
    }

    private DeviceSearcher lanScanner;

    private void startLanScan() {
        // The scanner is created once and reused. Its callback is replaced on each scan, so only
        // the latest closure receives results.
        if (lanScanner == null) {
            lanScanner = new DeviceSearcher(this);
        }
        lanScanner.setCallback(new DeviceSearcher.SearchCallback() {
            @Override
            public void onSearchResult(List<Device> lanDeviceList) {
                if (device != null) {
                    // Membership depends on Device.equals, so the result is only as precise as
                    // that comparison.
                    if (lanDeviceList.contains(device)) {
                        DebugLog.getDeviceLog().debug("在同一个局域网");
                        if (listener != null) {
                            listener.onLanStateChanged(true);
                        }
                    } else {
                        DebugLog.getDeviceLog().debug("不在同一个局域网");
                        if (listener != null) {
                            // 不在同一个局域网
                            listener.onLanStateChanged(false);
                        }
                    }
                }
            }

            @Override
            public void onSearchFailed(int result) {
                // A failed scan is reported the same way as a device that was not found.
                if (listener != null) {
                    listener.onLanStateChanged(false);
                }
            }
        });
        lanScanner.startSearch();
    }

    private LanStateListener listener;

    public void setListener(LanStateListener listener) {
        this.listener = listener;
    }

    public interface LanStateListener {
        void onLanStateChanged(boolean inLan);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.getDeviceLog().info("Service is invoke onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.getComm().debug("服务停止");
        // Unregistering stops NetChangeHelper from calling into a destroyed service.
        NetChangeHelper.getInstance((Context) this).removeListener(this);
    }

}
