/*
 * Records whether each device uid was last marked online or offline, as a boolean under uid +
 * "_online" in the shared preferences file. setOnline and setOffline both go through
 * saveOnlineState. isOnline returns false both for "never recorded" and for "recorded offline",
 * and hasOnlineState lets callers tell those two cases apart.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.BuildUtils;

/**
 * 在线状态缓存
 */
public class DeviceOnlinePrefs {

    public static void setOnline(Context context, String uid) {
        saveOnlineState(context, uid, true);
    }

    public static void setOffline(Context context, String uid) {
        saveOnlineState(context, uid, false);
    }

    private static void saveOnlineState(Context context, String uid,
                                        boolean isOnline) {
        // The log line runs before the guard, so calls rejected for a null context or empty uid
        // are still logged.
        DebugLog.getComm().debug("setOnline()-" + uid + " isOnline:" + isOnline);
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences pref = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(onlineKey(uid), isOnline);
            editor.commit();
        }
    }

    public static boolean isOnline(Context context, String uid) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences pref = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
            return pref.getBoolean(onlineKey(uid), false);
        }
        return false;
    }

    /**
     * Checks only whether the key is present, so a stored false still counts as having a state.
     */
    public static boolean hasOnlineState(Context context, String uid) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences pref = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
            return pref.contains(onlineKey(uid));
        }
        return false;
    }

    private static String onlineKey(String uid) {
        return uid + "_online";
    }
}
