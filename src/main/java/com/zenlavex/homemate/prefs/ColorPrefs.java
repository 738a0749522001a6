/*
 * Stores per-device colour strings by index and a per-device flag for whether colour is enabled.
 * Both live in a private SharedPreferences file, and each write is committed synchronously.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.util.StringUtil;

public class ColorPrefs {

    private static final String TAG = ColorPrefs.class.getSimpleName();

    /**
     * Returns an empty string when context is null or nothing is stored. Keys join deviceId, color
     * and the index; for example, device d1 with index 2 gives d1color2.
     */
    public static String getColor(Context context, String deviceId, int index) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
            return sp.getString(deviceId + "color" + index, "");
        }
        return "";
    }

    /**
     * Skips the write when context is null or deviceId is empty, so no value is stored without a
     * device id.
     */
    public static void saveColor(Context context, String deviceId, int index, String color) {
        if (context == null || StringUtil.isEmpty(deviceId)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(deviceId + "color" + index, color);
        editor.commit();
    }

    public static boolean isColorEnabled(Context context, String deviceId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
            // The key is deviceId followed by color with no index. The result is false when the
            // flag is unset.
            return sp.getBoolean(deviceId + "color", false);
        }
        return false;
    }

    public static void setColorEnabled(Context context, String deviceId, boolean enable) {
        if (context == null || StringUtil.isEmpty(deviceId)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(deviceId + "color", enable);
        editor.commit();
    }
}
