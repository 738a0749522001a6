/*
 * Remembers per device whether RGB display mode is on, defaulting to true when nothing is stored.
 * The setter returns the result of saveBoolean.
 */
package com.zenlavex.homemate.prefs;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * 是否rgb显示模式
 */
public class RgbDisplayPrefs extends SharedPrefs {

    public static boolean isRgbDisplay(String deviceId) {
        return getBooleanOrDefault(concat(deviceId, "is_rgb_display"), true);
    }

    public static boolean setRgbDisplay(String deviceId, boolean  enable) {
        return saveBoolean(concat(deviceId, "is_rgb_display"), enable);
    }
}
