/*
 * Stores app-wide flags as separate keys in the "ViHome_SPF" preference file, which several
 * classes in this package also write, so key names here must not collide with theirs. Each setter
 * writes one key and blocks on commit(). Each getter reads one key with a default: false for the
 * three boolean flags and 50 for shake sensitivity. Every method needs a non-null context; the
 * null checks guard only the returned preferences object.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储App相关的标志
 *
 */
public class AppFlagPrefs {

    /**
     * This is the same file name used by DownloadFlagPrefs, DryingPrefs, SelectedDevicePrefs,
     * SocketModeStore and UserPrefs, so all their keys live together.
     */
    private static final String name = "ViHome_SPF";
    private static final String FIRST_CLICKED = "first_clicked";
    private static final String ACCEPT_SHAKE = "accept_shake";
    private static final String SCREEN_ON = "screen_on";
    private static final String SHAKE_SENSITIVITY = "shake_sensitivity";

    /**
     * 首次点击标志
     */
    public static void setFirstClicked(Context context) {
        // The flag can only be set to true; no method in this class clears it.
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(FIRST_CLICKED, true);
            editor.commit();
        }
    }

    public static boolean isFirstClicked(Context context) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        boolean firstClicked = false;
        if (sp != null) {
            firstClicked = sp.getBoolean(FIRST_CLICKED, false);
        }
        return firstClicked;
    }

    /**
     * 是否接受摇一摇
     */
    public static void setAcceptShake(Context context, boolean b) {
        // The value is stored exactly as passed, so false overwrites an earlier true rather than
        // removing the key.
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(ACCEPT_SHAKE, b);
            editor.commit();
        }
    }

    public static boolean isAcceptShake(Context context) {
        boolean isAcceptShake = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            isAcceptShake = sharedPreferences.getBoolean(ACCEPT_SHAKE, false);
        }
        return isAcceptShake;
    }

    /**
     * 屏幕常亮标志
     */
    public static void setScreenOn(Context context, boolean isScreenOn) {
        // This is stored separately from the shake keys; isScreenOn reads it back with false as
        // the default.
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(SCREEN_ON, isScreenOn);
            editor.commit();
        }
    }

    public static boolean isScreenOn(Context context) {
        boolean isScreenOn = false;
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sp != null) {
            isScreenOn = sp.getBoolean(SCREEN_ON, false);
        }
        return isScreenOn;
    }

    /**
     * 摇一摇敏感度设置
     */
    public static void setShakeSensitivity(Context context, int value) {
        // No range is enforced, so any int, including a negative one, is stored.
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(SHAKE_SENSITIVITY, value);
            editor.commit();
        }
    }

    public static int getShakeSensitivity(Context context) {
        // 50 is returned both when the preferences object is null and when no value was ever
        // saved.
        int shakeSensitivity = 50;
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sp != null) {
            shakeSensitivity = sp.getInt(SHAKE_SENSITIVITY, 50);
        }
        return shakeSensitivity;
    }
}
