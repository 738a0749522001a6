package com.zenlavex.homemate.util;

/**
 * The state of an air-conditioner panel packed into its status values: value1 holds on/off (bits
 * 0-7), mode (8-15) and fan level (16-23); value2 holds the key lock (bits 0-7) and the set
 * temperature as an offset from 16 degrees (8-15).
 */
public class ValueUtils {
    private static final int TEMPERATURE_BASE = 16;

    private static int get(int value, int shift) {
        return (value >> shift) & 0xFF;
    }

    private static int set(int value, int shift, int field) {
        return (value & ~(0xFF << shift)) | ((field & 0xFF) << shift);
    }

    public static int getOnoff(int value1) {
        return get(value1, 0);
    }

    public static int setOnoff(int value1, int onoff) {
        return set(value1, 0, onoff);
    }

    public static int getModel(int value1) {
        return get(value1, 8);
    }

    public static int setModel(int value1, int model) {
        return set(value1, 8, model);
    }

    public static int getWindLevel(int value1) {
        return get(value1, 16);
    }

    public static int setWindLevel(int value1, int windLevel) {
        return set(value1, 16, windLevel);
    }

    public static int getLock(int value2) {
        return get(value2, 0);
    }

    public static int setLock(int value2, int lock) {
        return set(value2, 0, lock);
    }

    /**
     * The set temperature's offset as stored (add 16, or 10 in floor-heating mode).
     */
    public static int getSetTemperatureValue(int value2) {
        return get(value2, 8);
    }

    public static int getTemperature(int value2) {
        return getSetTemperatureValue(value2) + TEMPERATURE_BASE;
    }

    public static int setTemperature(int value2, int temperature) {
        return set(value2, 8, temperature - TEMPERATURE_BASE);
    }
}
