/*
 * Keeps the model string for each gateway uid in its own SharedPreferences file. Saving and
 * reading use the same key builder, and bad input is ignored without logging.
 */
package com.zenlavex.searchgateway.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class GatewayModelCache {
    private static final String TAG = GatewayModelCache.class.getSimpleName();

    public static void saveGatewayModel(Context context, String uid, String model) {
        // An empty model leaves any previously stored model untouched rather than clearing it.
        if (context == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(model)) {
            return;
        }
        SharedPreferences spf = context.getSharedPreferences("HomeMate_Gateway_Model", 0);
        SharedPreferences.Editor e = spf.edit();
        e.putString(gatewayModelKey(uid), model);
        e.commit();
    }

    public static String getGatewayModel(Context context, String uid) {
        // Null means the input was bad or no model has been stored yet for this uid.
        if (context == null || TextUtils.isEmpty(uid)) {
            return null;
        }
        SharedPreferences spf = context.getSharedPreferences("HomeMate_Gateway_Model", 0);
        return spf.getString(gatewayModelKey(uid), null);
    }

    private static String gatewayModelKey(String uid) {
        return "gatewayCache_model_" + uid;
    }

}
