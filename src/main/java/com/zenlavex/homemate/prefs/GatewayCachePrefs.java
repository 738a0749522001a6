/*
 * Caches a gateway model string per gateway uid in its own preferences file, under
 * "gatewayCache_model_" + uid. saveGatewayModel writes only when both the uid and the model are
 * non-empty, and clearGatewayModel removes the entry. getGatewayModel reads the entry and falls
 * back to GatewayModelCache when the local value is missing or empty.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.BuildUtils;
import com.zenlavex.searchgateway.cache.GatewayModelCache;

/**
 * 网关model
 */
public class GatewayCachePrefs {

    /**
     * 缓存网关model.
     *
     * @param uid          网关uid.
     * @param gatewayModel 网关model.
     */
    public static void saveGatewayModel(String uid, String gatewayModel) {
        Context context = ViHomeApplication.getAppContext();
        // An empty model is never written, so this method never leaves an empty value under the
        // key.
        if (!BuildUtils.isEmpty(uid) && !BuildUtils.isEmpty(gatewayModel)) {
            SharedPreferences preferences = context.getSharedPreferences("HomeMate_Gateway", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(gatewayCacheKey(uid), gatewayModel);
            editor.commit();
        } else {
            DebugLog.getCommAlt().warn("uid is empty or uid is empty.");
        }
    }

    /**
     * 清除网关model缓存
     *
     * @param uid 网关uid.
     */
    public static void clearGatewayModel(String uid) {
        Context context = ViHomeApplication.getAppContext();
        if (BuildUtils.isEmpty(uid)) {
            DebugLog.getCommAlt().warn("uid is empty.");
        } else {
            SharedPreferences preferences = context.getSharedPreferences("HomeMate_Gateway", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // After removal, a read for this uid goes to GatewayModelCache, so clearing here alone
            // does not make getGatewayModel return null.
            editor.remove(gatewayCacheKey(uid));
            editor.commit();
        }
    }

    /**
     * 获得缓存的网关model.
     *
     * @param uid 网关uid.
     * @return 网关model
     */
    public static String getGatewayModel(String uid) {
        String gatewayModel = null;
        Context context = ViHomeApplication.getContext();
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences preferences = context.getSharedPreferences("HomeMate_Gateway", Context.MODE_PRIVATE);
            gatewayModel = preferences.getString(gatewayCacheKey(uid), null);
            // Both null from getString and an empty stored string trigger the fallback lookup.
            if (BuildUtils.isEmpty(gatewayModel)) {
                //本地没有缓存时，从网关搜索模块的缓存中查找
                gatewayModel = GatewayModelCache.getGatewayModel(context, uid);
            }
        } else {
            DebugLog.getCommAlt().warn("context is null or uid is empty.");
        }
        // Null when the context is null or the uid is empty. Otherwise it is the local value, or
        // whatever the fallback returned.
        return gatewayModel;
    }

    private static String gatewayCacheKey(String uid) {
        return "gatewayCache_model_" + uid;
    }
}
