package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Unlock attempts left for the security password of a family, and when the last attempt failed
 * (seconds).
 */
public class LockPrefs2 {
    private static final String SPF_NAME = "lock_spf";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 5 when nothing is stored.
     */
    public static int getLockCount(Context context, String familyId) {
        return prefs(context).getInt(familyId + "_lockCount", 5);
    }

    public static void setLockCount(Context context, String familyId, int count) {
        prefs(context).edit().putInt(familyId + "_lockCount", count).commit();
    }

    public static long getLockTime(Context context, String familyId) {
        return prefs(context).getLong(familyId + "_lockTime", 0);
    }

    public static void setLockTime(Context context, String familyId, long time) {
        prefs(context).edit().putLong(familyId + "_lockTime", time).commit();
    }
}
