/*
 * Caches a key string per session id in its own preferences file, under "key_" + sessionId, with
 * save, get and clear-all operations. All three operations touch that file only inside a
 * synchronized block on the same String constant, so within this process they never overlap. Get
 * returns null when the context is null, the session id is empty or no key is stored.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.BuildUtils;

/**
 * 根据SessionId缓存Key
 */
public class SessionKeyPrefs {
    /**
     * A string literal is interned, so any other code that synchronizes on the same literal text
     * shares this monitor.
     */
    private static final String MULTITHREAD_LOCK = "zenlavexServerKey";

    /**
     * 清除所有缓存的key
     */
    public static void clearServerKeys(Context context) {
        DebugLog.getCommAlt().warn("Clear all cache");
        if (context != null) {
            synchronized (MULTITHREAD_LOCK) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("sharedpreferences_key", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                // apply() clears the in-memory copy at once and persists in the background, while
                // saveServerKey uses commit() and finishes its write before returning.
                editor.apply();
            }
        }
    }

    /**
     * 根据sessionId保存Key
     */
    public static void saveServerKey(Context context, String sessionId, String key) {
        DebugLog.getCommAlt().info("uidOrSessionId=" + sessionId);
        // Both the session id and the key must be non-empty, so an empty key can never replace a
        // stored one.
        if (context != null && !BuildUtils.isEmpty(sessionId) && !BuildUtils.isEmpty(key)) {
            synchronized (MULTITHREAD_LOCK) {

                SharedPreferences sharedPreferences = context.getSharedPreferences("sharedpreferences_key", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(serverKeyName(sessionId), key);
                editor.commit();
            }
        }
    }

    /**
     * 根据sessionId获取key
     */
    public static String getServerKey(Context context, String sessionId) {
        String key = null;
        if (context == null) {
            DebugLog.getComm().error("error.context = null");
        } else if (TextUtils.isEmpty(sessionId)) {
            DebugLog.getComm().error("error.sessionId = null");
        } else {
            synchronized (MULTITHREAD_LOCK) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("sharedpreferences_key", Context.MODE_PRIVATE);
                key = sharedPreferences.getString(serverKeyName(sessionId), null);
            }
        }
        return key;
    }

    private static String serverKeyName(String sessionId) {
        return "key_" + sessionId;
    }

}
