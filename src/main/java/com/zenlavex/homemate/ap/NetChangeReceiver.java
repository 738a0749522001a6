/*
 * Listens for connectivity and Wi-Fi state broadcasts and hands the currently active NetworkInfo
 * to a single listener. register stores the listener and registers with the Context; unregister
 * removes the registration and logs any failure. The first broadcast after construction is
 * swallowed, and every later broadcast triggers a fresh lookup of the active network.
 */
package com.zenlavex.homemate.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.NetworkUtil;

/**
 * 用于实时监听网络切换，有网络，无网络（未连接过）切换，
 * 或者网络A切换到网络B的情况
 */

public class NetChangeReceiver extends BroadcastReceiver {
    private static final String TAG = NetChangeReceiver.class.getSimpleName();

    //是否忽略第一次接收广播
    private volatile boolean initialReceive = true;

    private NetworkInfoListener listener;

    private Context context;

    public NetChangeReceiver(Context context) {
        this.context = context;
        // The first delivery is skipped. CONNECTIVITY_ACTION is a sticky broadcast, so it can
        // arrive right after registering and describe the current state rather than a change.
        this.initialReceive = true;
    }

    /**
     * 开始监听网络状态
     */
    public void register(NetworkInfoListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        // All three actions lead to the same lookup, so a single network switch can notify the
        // listener several times.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(this, filter);
    }

    /**
     * 取消网络监听
     */
    public void unregister() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch turns a second unregister into a logged no-op.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (initialReceive) {
            initialReceive = false;
        } else {
            if (listener != null) {
                ConnectivityManager connectivityManager = NetworkUtil.getConnectivityManager(context);
                if (connectivityManager != null) {
                    // getActiveNetworkInfo returns null when no network is active, and that null
                    // is passed to the listener unchanged.
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    listener.onNetworkChanged(networkInfo);
                    DebugLog.getCommAlt().debug("networkInfo:" + networkInfo);
                } else {
                    DebugLog.getCommAlt().warn("ConnectivityManager is null.");
                }
            }
        }
    }

    public interface NetworkInfoListener {
        void onNetworkChanged(NetworkInfo networkInfo);
    }
}
