package com.zenlavex.homemate.util;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.DeviceStatus;

/**
 * The floor heating's status values: value1 the mode (8 is heating, anything else off), value2
 * the set temperature minus 10, value3 the room temperature.
 */
public class DeviceStatusUtil {
    private static final int MODE_ON = 8;
    private static final int TEMPERATURE_BASE = 10;

    public static int getMode(DeviceStatus status) {
        return status == null ? 0 : status.getValue1();
    }

    /**
     * 1 when heating, else 0.
     */
    public static int getFloorHeatPower(Action status) {
        return status != null && status.getValue1() == MODE_ON ? 1 : 0;
    }

    public static int getTargetTemp(DeviceStatus status) {
        return status == null ? TEMPERATURE_BASE : status.getValue2() + TEMPERATURE_BASE;
    }

    public static int getCurrentTemp(DeviceStatus status) {
        return status == null ? TEMPERATURE_BASE : status.getValue3();
    }
}
