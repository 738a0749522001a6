package com.zenlavex.homemate.util;

/**
 * Fields of a gas water heater's status word (value2; see NumberConvert.packFields).
 */
public class BitExtractor {

    /**
     * The temperature in hundredths of a degree.
     */
    public static int getTemperature(int value2) {
        return ((value2 >>> 24) & 0xFF) * 100;
    }

    public static int getBurningFire(int value2) {
        return (value2 >> 4) & 0x3;
    }

    public static int getExhaustLevel(int value2) {
        return (value2 >> 2) & 0x3;
    }

    public static int getWorkStatus(int value2) {
        return (value2 >> 1) & 0x1;
    }
}
