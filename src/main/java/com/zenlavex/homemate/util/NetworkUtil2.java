package com.zenlavex.homemate.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.zenlavex.homemate.common.log.DebugLog;

public class NetworkUtil2 {

    /**
     * 获取系统WifiManager方法
     *
     * @param context 上下文环境
     * @return null或者WifiManager
     */
    public static WifiManager getWifiManager(Context context) {
        // Any exception from getSystemService, including a null context, is logged and yields
        // null, so callers must null-check.
        WifiManager wifiManager = null;
        try {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            DebugLog.getCommAltLog().errorTrace(e);
        }
        return wifiManager;
    }

    /**
     * 获取系统ConnectivityManager方法
     *
     * @param context 上下文环境
     * @return null或者ConnectivityManager
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        // Same contract as getWifiManager: null on any exception, including a null context.
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            DebugLog.getCommAltLog().errorTrace(e);
        }
        return connectivityManager;
    }

}
