/*
 * Answers whether any network is up and hands out the system WifiManager and ConnectivityManager.
 * Each one is looked up from the given Context on every call, with no caching. The two getters
 * catch any exception, log it through DebugLog and return null, so callers must null-check what
 * they get.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.zenlavex.homemate.common.log.DebugLog;

public class NetworkUtil {

	/**
	 * Scans every NetworkInfo the ConnectivityManager reports and returns true at the first one
	 * that is CONNECTED or CONNECTING, so a link that is still being set up already counts. With
	 * no service, a null array or an empty array, the result stays false.
	 */
	public static  boolean isNetworkConnected(Context context) {
		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED
							|| info[i].getState() == NetworkInfo.State.CONNECTING) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	private static Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	private static Uri preferApn2Uri = Uri
			.parse("content://telephony/carriers/preferapn2");

	private static String enableEthernetAction = "com.android.action.enable_ethernet";

	private static String disableEthernetAction = "com.android.action.disable_ethernet";


	/**
	 * 本地增加路径的符号。
	 */
	public static String separator = "/";

    /**
     * 获取系统WifiManager方法
     *
     * @param context 上下文环境
     * @return null或者WifiManager
     */
    public static WifiManager getWifiManager(Context context) {
        // Starts at null so that a failed lookup falls through to the return below instead of
        // throwing to the caller.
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
