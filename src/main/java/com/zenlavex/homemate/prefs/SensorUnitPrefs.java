/*
 * Stores one app-wide sensor unit string under getCacheKey("sensor_unit"). Reads take a default
 * from the caller. isSensorUnit compares the stored-or-default unit with the given one, ignoring
 * case.
 */
package com.zenlavex.homemate.prefs;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * 传感器数据单位缓存
 */
public class SensorUnitPrefs extends SharedPrefs {

    public static void setSensorUnit(String unit) {
        saveString(getCacheKey("sensor_unit"), unit);
    }

    public static String getSensorUnit(String defUnit) {
        return getStringOrDefault(getCacheKey("sensor_unit"), defUnit);
    }

    public static boolean isSensorUnit(String defUnit, String unit) {
        return getSensorUnit(defUnit).equalsIgnoreCase(unit);
    }
}
