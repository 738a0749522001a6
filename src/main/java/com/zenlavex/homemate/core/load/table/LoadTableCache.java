/*
 * Keeps, per table key, the last update time of a table load in a private SharedPreferences file
 * named by the cache prefix, where each stored key is that same prefix plus the caller's key.
 * LoadTableManager reads the value before a load starts and writes the newest time back once every
 * page has arrived, while clearCache and clearAll drop entries.
 */
package com.zenlavex.homemate.core.load.table;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.Map;

public class LoadTableCache {
    private static final String CACHE_PREFIX = "HomeMate_LoadTable_cache_";

    /**
     * Does nothing for an empty key; commit writes synchronously, and any exception is logged
     * rather than thrown.
     */
    public static void saveLatestUpdateTime(Context context, String key, long latestUpdateTime) {
        DebugLog.getCommAlt().info("key:" + key + ",latestUpdateTime:" + latestUpdateTime);
        if (!TextUtils.isEmpty(key)) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(getCachePrefix()
                        , Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(getCacheKey(key), latestUpdateTime);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
    }

    /**
     * Returns -1 when context is null or key is empty, 0 when nothing is stored yet, else the
     * saved value; loadTable turns both -1 and 0 into a request from time 0.
     */
    public static long getLatestUpdateTime(Context context, String key) {
        long latestUpdateTime = -1;
        DebugLog.getCommAlt().debug("key:" + key);
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences(getCachePrefix
                        (), Context.MODE_PRIVATE);
                latestUpdateTime = sharedPreferences.getLong(getCacheKey(key), 0);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        return latestUpdateTime;
    }

    /**
     * Removes every stored entry whose full key contains key as a substring, not only the exact
     * prefix plus key, so a key "ab" also clears the entry for "abc".
     */
    public static void clearCache(Context context, String key) {
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                SharedPreferences preferences = context.getSharedPreferences(getCachePrefix(), Context
                        .MODE_PRIVATE);
                Map<String, ?> caches = preferences.getAll();
                SharedPreferences.Editor editor = preferences.edit();
                for (Map.Entry<String, ?> entry : caches.entrySet()) {
                    String cacheKey = entry.getKey();
                    if (cacheKey.contains(key)) {
                        editor.remove(cacheKey);
                    }
                }
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
    }

    /**
     * Empties the whole preferences file; there is no try/catch here, so an exception from the
     * preferences reaches the caller.
     */
    public static void clearAll(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(getCachePrefix(), Context
                    .MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        }
    }

    public static String getCachePrefix() {
        return CACHE_PREFIX;
    }

    /**
     * Uses the same prefix as the file name, so full keys have the form prefix followed by key.
     */
    private static String getCacheKey(String key) {
        return CACHE_PREFIX + key;
    }
}
