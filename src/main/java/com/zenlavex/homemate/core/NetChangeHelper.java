/*
 * Watches connectivity broadcasts and tells registered listeners when the network moves between
 * the WIFI, GPRS and DISCONNECT states, or between Wi-Fi networks whose SSIDs differ. The lazily
 * built singleton registers one receiver, which compares each broadcast with the last state and
 * SSID held in static fields. A real change posts a message to a main-looper handler, which
 * coalesces changes that arrive within 200 ms and then notifies every listener. The handler then
 * restarts ViCenterService when it is not running, unless AppUtils.isMixPadBuild is true.
 */
package com.zenlavex.homemate.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.service.ServiceStarter;
import com.zenlavex.homemate.service.ViCenterService;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.NetUtils;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.WifiUtil;

import java.util.Set;

import org.apache.mina.util.ConcurrentHashSet;

/**
 * 只监听2g/3g跟wifi的切换来回调网络变化通知
 */
public class NetChangeHelper {

    private Context context;
    private static NetChangeHelper instance;
    /**
     * Last state and SSID seen; they are seeded at registration and updated only when a change is
     * reported, so suppressed broadcasts leave them untouched.
     */
    private static volatile NetState currentNetState;
    private static volatile String lastWifiSsid;
    private BroadcastReceiver networkReceiver;
    private Handler handler;
    private boolean enabled = true;
    /**
     * Adding the same listener twice keeps one entry, and listeners can be added or removed from
     * other threads while notifications iterate.
     */
    private final Set<NetChangeListener> listeners;

    public static NetChangeHelper getInstance(Context c) {
        if (instance == null) {
            createInstance(c);
        }
        return instance;
    }

    private static synchronized void createInstance(Context c) {
        if (instance == null) {
            instance = new NetChangeHelper(c);
        }
    }

    private NetChangeHelper(Context mcontext) {
        this.context = mcontext;
        // The handler is created before the receiver because the receiver's change path posts to
        // it through scheduleNotify.
        initHandler();
        //监听网络切换
        initReceiver();
        listeners = new ConcurrentHashSet<>();
    }

    public void addListener(NetChangeListener l) {
        // Null is filtered here so the set never holds it.
        if (l != null) {
            listeners.add(l);
        }
    }

    public void removeListener(NetChangeListener l) {
        if (l != null) {
            listeners.remove(l);
        }
    }

    private void initReceiver() {
        networkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                        .getAction())) {
                    // Only type 1 counts as Wi-Fi and only then is the SSID read, so for any other
                    // type ssid stays null.
                    int netType = NetUtils.getNetworkState(context);
                    NetState netState = toNetState(netType);
                    String ssid = null;
                    if (netType == 1) {
                        ssid = WifiUtil.getSsid(NetChangeHelper.this.context);
                    }
                    // 如果当前与上个网络状态不一致回调网络变化
                    if (currentNetState != netState) {
                        // Any state change records the new SSID too; e.g. WIFI to GPRS stores
                        // null, so a later return to WIFI counts as a state change rather than
                        // being compared by SSID.
                        currentNetState = netState;
                        lastWifiSsid = ssid;
                        DebugLog.getComm().debug("2g/3g跟wifi(或者没有网络)间切换.ssid:" + ssid + ",curNetState:" + netState);
                        scheduleNotify();
                    } else if (netState == NetState.WIFI) {
                        //如果上次ssid不为null,且当前ssid为空或与上次一致，表明是同一个wifi，不回调网络变化
                        if (lastWifiSsid != null && (StringUtil.isEmpty(ssid) || ssid.equals(lastWifiSsid))) {
                            // An empty current SSID is read as the same network; a null
                            // lastWifiSsid never reaches this branch, so the first Wi-Fi broadcast
                            // after a recorded null SSID always notifies.
                            DebugLog.getComm().warn("同一wifi间切换，不回调网络变化通知。sLastWifiSsid:" + lastWifiSsid + ",curSsid:" + ssid);
                        } else { //ssid不一样，表明是不同的wifi切换，需要回调网络变化
                            DebugLog.getComm().debug("不同wifi间切换，通知网络变化.sLastWifiSsid:" + lastWifiSsid + ",curSsid:" + ssid);
                            currentNetState = netState;
                            lastWifiSsid = ssid;
                            scheduleNotify();
                        }
                    }
                }
            }
        };

        // 注册wifi/gprs切换broadcast receiver.
        currentNetState = toNetState(NetUtils.getNetworkState(context));
        // Seeding the state and SSID from the current network before registering means a broadcast
        // that only restates the present network produces no notification.
        lastWifiSsid = WifiUtil.getSsid(context);
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(networkReceiver, intentFilter);
        DebugLog.getComm().debug("initReceiver()-Register Network change broadcast receiver.");
    }

    private NetState toNetState(int netType) {
        NetState netState = NetState.DISCONNECT;

        if (netType == 1) {
            netState = NetState.WIFI;
        } else if (netType == 2) {
            netState = NetState.GPRS;
        }
        return netState;
    }

    /**
     * 多次调用时只保留最后一次，延时200ms后通知
     */
    private void scheduleNotify() {
        // For example, changes reported at 0 ms and 150 ms leave a single message, which fires at
        // 350 ms.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 200);
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 0) {
                    // Listeners run on the main thread, before the service check.
                    onNetworkChanged();
                    if (!(AppUtils.isServiceRunning(NetChangeHelper.this.context, ViCenterService.class.getName())) && !AppUtils.isMixPadBuild()) {
                        DebugLog.getCommAlt().debug("VicenterService is not work,restart it.");
                        Intent intent = new Intent(NetChangeHelper.this.context, ViCenterService.class);
                        intent.putExtra("intentSourcce", NetChangeHelper.class.getSimpleName());
                        ServiceStarter.startServiceSafely(NetChangeHelper.this.context, intent);
                    }
                }
            }
        };
    }

    private void onNetworkChanged() {
        notifyListeners();
    }

    private void notifyListeners() {
        DebugLog.getComm().debug("mListeners:" + listeners);
        for (NetChangeListener listener : listeners) {
            if (listener != null) {
                listener.onNetChanged();
            }
        }
    }


    /**
     * 网络变化监听器。
     */
    public interface NetChangeListener {
        void onNetChanged();
    }

    enum NetState {
        WIFI, GPRS, DISCONNECT;
    }
}
