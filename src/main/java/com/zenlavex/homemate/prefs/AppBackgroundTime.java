/*
 * Saves two timestamps in whole seconds, each in its own private preference file: when the app
 * went to the background, and a version time. Each timestamp has its own lock string. Reads, saves
 * and clearBackgroundTime of the background time all hold one lock, and the version time holds
 * another. When nothing is saved, getBackgroundStartTime returns the current time, so a caller
 * subtracting it from now gets zero elapsed seconds.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.common.log.DebugLog;

/***
 * App进入后台的时间与版本时间的保存
 */

public class AppBackgroundTime {
    private static final String tag = AppBackgroundTime.class.getSimpleName();

    /**
     * Needs a non-null context. clear() empties the whole background-time file, not one key.
     * apply() writes to disk asynchronously, while both save methods block on commit().
     */
    public static void clearBackgroundTime(Context context) {
        synchronized (BackGroundTImeLock) {
            SharedPreferences.Editor edit = context.getSharedPreferences(name,
                    Context.MODE_PRIVATE).edit();
            edit.clear();
            edit.apply();
        }
    }

    /**
     * 保存App进入后台的时间（秒）
     */
    public static void saveBackgroundStartTime(Context context) {
        DebugLog.logger().debug("saveStartBackgroundTime()");
        if (context != null) {
            synchronized (BackGroundTImeLock) {
                SharedPreferences.Editor edit = context.getSharedPreferences(name,
                        Context.MODE_PRIVATE).edit();
                // Dividing by 1000 keeps whole seconds, for example 1700000123456 ms becomes
                // 1700000123. Readers must compare it against seconds, not milliseconds.
                edit.putLong(BackGroundTimeKey, System.currentTimeMillis() / 1000);
                edit.commit();
            }
        }
    }

    /**
     * 保存版本时间（秒）
     */
    public static void saveVersionTime(Context context) {
        DebugLog.logger().debug("");
        if (context != null) {
            synchronized (VersionTImeLock) {
                SharedPreferences.Editor edit = context.getSharedPreferences(versionTime,
                        Context.MODE_PRIVATE).edit();
                edit.putLong(VersionTimeKey, System.currentTimeMillis() / 1000);
                edit.commit();
            }
        }
    }

    /**
     * 获取App进入后台的时间（秒），没有则为当前时间
     */
    public static long getBackgroundStartTime(Context context) {
        // The current time in seconds is the fallback both for a null context and for a key that
        // was never saved.
        long time = System.currentTimeMillis() / 1000;
        if (context == null) {
            return time;
        }
        synchronized (BackGroundTImeLock) {
            SharedPreferences block = context.getSharedPreferences(name,
                    Context.MODE_PRIVATE);
            time = block.getLong(BackGroundTimeKey, time);
        }
        return time;
    }

    private static final String BackGroundTimeKey = "HomeMateBackgroundTime";
    /**
     * The lock is a string literal, and equal literals are interned to one object. Any code that
     * synchronizes on an equal string shares this monitor, so editing the literal changes which
     * callers wait on each other.
     */
    private static final String BackGroundTImeLock = "HomeMateBackgroundTime";
    private static final String VersionTimeKey = "HomeMateVersionTime";
    private static final String VersionTImeLock = "HomeMateVersionTime";
    private static final String name = "HomeMateBackgroundTime_KEY";
    private static final String versionTime = "HomeMateVersionTime_KEY";
}
