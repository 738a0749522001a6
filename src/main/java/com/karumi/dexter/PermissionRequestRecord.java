/*
 * Keeps a per-permission flag in a private SharedPreferences file so callers can tell whether a
 * permission was asked for before; a lookup with no stored flag, or with a null context, gives
 * false.
 */
package com.karumi.dexter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 请求权限记录
 */
public class PermissionRequestRecord {

    public static final String PREFERENCE_NAME = "PermissionRequestRecord";

    /**
     * 记录权限请求的记录
     *
     * @return 是否保存成功
     */
    public static boolean recordPermissionRequestRecord(Context context, String permission) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(permission, true);
            // commit writes synchronously and returns whether the write succeeded; recording the
            // same permission again just rewrites true.
            return editor.commit();
        }
        return false;
    }

    /**
     * 是否曾经请求过此权限
     *
     * @return 权限请求记录是否存在
     */
    public static boolean hasPermissionRequestRecord(Context context, String permission) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            return preferences.getBoolean(permission,false);
        }
        return false;
    }
}
