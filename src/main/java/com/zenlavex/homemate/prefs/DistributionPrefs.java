/*
 * Keeps a per-device flag under concat(deviceId, "distribution_find_device") through the inherited
 * helpers. The flag reads false until setDistributionFindDevice sets it true, and no method here
 * resets it.
 */
package com.zenlavex.homemate.prefs;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * 配置相关
 */
public class DistributionPrefs extends SharedPrefs {

    /**
     * 设备某一些操作正在配置
     *
     * @param deviceId 设备deviceId
     * @return true 配置
     */
    public static boolean isDistributionFinding(String deviceId) {
        return getBooleanOrDefault(concat(deviceId, "distribution_find_device"), false);
    }

    public static void setDistributionFindDevice(String deviceId) {
        saveBoolean(concat(deviceId, "distribution_find_device"), true);
    }
}
