/*
 * Caches session ids in a private SharedPreferences file: one per gateway uid under sessionId_
 * plus the uid, and one for the server under OSessionId. Saves use the application context and
 * commit synchronously. Getters take a context and fall back to the application context when it is
 * null. With no context at all, saves do nothing and getters return null, and an error is logged
 * in both cases.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;

/**
 * 网关和服务器的sessionId缓存
 */
public class SessionPrefs {

    /*
     * 保存网关的sessionId
     * @param sessionId
     */
    public static void saveGatewaySessionId(String uid, String sessionId) {
        DebugLog.getComm().debug("saveGatewaySessionId()");
        Context context = ViHomeApplication.getAppContext();
        if (context == null) {
            DebugLog.getComm().error("saveGatewaySessionId()-context is null.");
        } else {
            SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(sessionKey(uid), sessionId);
            editor.commit();
        }
    }

    /**
     * Example: uid g1 gives sessionId_g1, so each gateway keeps its own id.
     */
    private static String sessionKey(String uid) {
        return "sessionId_" + uid;
    }

    /*
     * 获取网关的sessionId
     */
    public static String getGatewaySessionId(Context context, String uid) {
        String sessionId = null;
        if (context == null) {
            context = ViHomeApplication.getAppContext();
        }
        if (context == null) {
            DebugLog.getComm().error("saveServerSessionId()-context is null.");
        } else {
            SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
            // Null when no id has been saved for this uid.
            sessionId = sp.getString(sessionKey(uid), null);
        }
        return sessionId;
    }

    /**
     * 保存服务器的sessionId
     */
    public static void saveServerSessionId(String sessionId) {
        DebugLog.getComm().debug("saveServerSessionId()");
        Context context = ViHomeApplication.getAppContext();
        if (context == null) {
            DebugLog.getComm().error("saveServerSessionId()-context is null.");
        } else {
            SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The server id has a single fixed key, so each save replaces the previous one.
            editor.putString("OSessionId", sessionId);
            editor.commit();
        }
    }

    public static String getServerSessionId(Context context) {
        String sessionId = null;
        if (context == null) {
            context = ViHomeApplication.getAppContext();
        }
        if (context == null) {
            DebugLog.getComm().error("context is null.");
        } else {
            SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
            sessionId = sp.getString("OSessionId", null);
        }
        return sessionId;
    }
}
