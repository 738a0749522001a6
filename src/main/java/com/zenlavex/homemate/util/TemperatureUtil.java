package com.zenlavex.homemate.util;

/**
 * Temperatures as the device reports them: whole degrees Celsius.
 */
public class TemperatureUtil {

    public static String formatTemperature(int value) {
        return String.valueOf(value);
    }
}
