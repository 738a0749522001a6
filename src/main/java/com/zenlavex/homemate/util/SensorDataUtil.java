package com.zenlavex.homemate.util;

import com.zenlavex.homemate.bo.SensorData;

import java.util.Locale;

/**
 * The reading of a CO (kind 1) or formaldehyde (kind 2) detector as shown in lists.
 */
public class SensorDataUtil {

    public static String getStatusText(int kind, SensorData sensorData) {
        if (sensorData == null) {
            return "";
        }
        if (kind == 1) {
            return sensorData.getCoConcentration() + "ppm";
        }
        return String.format(Locale.US, "%.2fmg/m³", sensorData.getHchoConcentration() / 100f);
    }
}
