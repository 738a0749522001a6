/*
 * Persists each gateway's last known IP in SharedPreferences under a uid-based key, and also
 * pushes the IP into the in-memory SessionCache when saving. Both methods log and return early on
 * a null context or an empty uid.
 */
package com.zenlavex.searchgateway.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlavex.searchgateway.protocol.SessionCache;
import com.zenlavex.searchgateway.util.Logger;

public class GatewayIpCache{
    private static final String TAG = GatewayIpCache.class.getSimpleName();

    public static void saveGatewayIp(Context context, String uid, String ip) {
        if(context == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(ip)){
            Logger.warn(TAG, "context:" + context + ",uid:" + uid + ",ip:" + ip);
            return;
        }
        // SessionCache receives the IP as its value for this uid, and this happens before the disk
        // write.
        SessionCache.saveSession(context, uid, ip);
        SharedPreferences spf = context.getSharedPreferences("HomeMate_Gateway_Host", 0);
        SharedPreferences.Editor e = spf.edit();
        e.putString(gatewayIpKey(uid), ip);
        // commit() writes synchronously and blocks the caller until the value is stored.
        e.commit();

        Logger.info(TAG, "Save " + uid + " hub ip " + ip);
    }

    public static String getGatewayIp(Context context, String uid) {
        String ip = null;
        if (context == null || TextUtils.isEmpty(uid)) {
            Logger.warn(TAG, "context:" + context + ",uid:" + uid);
            return ip;
        }
        SharedPreferences spf = context.getSharedPreferences("HomeMate_Gateway_Host", 0);
        ip = spf.getString(gatewayIpKey(uid), null);

        Logger.info(TAG, "Get " + uid + " hub ip " + ip);
        return ip;
    }

    private static String gatewayIpKey(String uid) {
        // Save and get must share this key; for example, uid "abc" maps to "gatewayCache_ip_abc".
        return "gatewayCache_ip_" + uid;
    }

}
