/*
 * Stores a per-device show flag through the inherited SharedPrefs helpers, keyed by
 * concat(deviceId, "is_home_drift"). The flag reads false until set. Both the setter and the
 * reader log the device id and the value.
 */
package com.zenlavex.homemate.prefs;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * 漂移项缓存
 */
public class HomeDriftPrefs extends SharedPrefs {

    public static void setHomeDrift(String deviceId, boolean isShow) {
        DebugLog.getCommAlt().debug("deviceId:" + deviceId + ",isShow:" + isShow);
        saveBoolean(concat(deviceId, "is_home_drift"), isShow);
    }

    public static boolean isHomeDrift(String deviceId) {
        boolean isShow = getBooleanOrDefault(concat(deviceId, "is_home_drift"), false);
        DebugLog.getCommAlt().debug("deviceId:" + deviceId + ",isShow:" + isShow);
        return isShow;
    }
}
