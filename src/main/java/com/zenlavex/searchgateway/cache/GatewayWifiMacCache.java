/*
 * Records the Wi-Fi MAC string passed in by the caller for each gateway uid, in a separate
 * SharedPreferences file that getWifiMac reads back.
 */
package com.zenlavex.searchgateway.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class GatewayWifiMacCache {

    public static void saveWifiMac(Context context, String uid, String wifiMac) {
        // A null or empty MAC is ignored, so the value stored earlier is kept.
        if (context == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(wifiMac)) {
            return;
        }

        SharedPreferences spf = context.getSharedPreferences("HomeMate_Gateway_WIFI_MAC", 0);
        SharedPreferences.Editor e = spf.edit();
        e.putString(wifiMacKey(uid), wifiMac);
        e.commit();
    }

    public static String getWifiMac(Context context, String uid) {
        // Returns null when the input is bad or nothing was stored for this uid.
        if (context == null || TextUtils.isEmpty(uid)) {
            return null;
        }
        SharedPreferences spf = context.getSharedPreferences("HomeMate_Gateway_WIFI_MAC", 0);
        return spf.getString(wifiMacKey(uid), null);
    }

    private static String wifiMacKey(String uid) {
        return "gatewayCache_wifi_mac_" + uid;
    }

}
