/*
 * Keeps one flag in its own preferences file, "permission_spf", that says whether the app has
 * asked for its permissions; it reads false until it is set.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;

/**
 * Whether the app has asked for its permissions once.
 */
public class PermissionPrefs {
    private static final String SPF_NAME = "permission_spf";
    private static final String KEY_FIRST_REQUESTED = "first_permission_requested";

    public static boolean isFirstPermissionRequested(Context context) {
        return context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FIRST_REQUESTED, false);
    }

    public static void setFirstPermissionRequested(Context context) {
        // Only ever writes true, so nothing in this class clears the flag again; commit() writes
        // to disk before returning.
        context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_FIRST_REQUESTED, true).commit();
    }
}
