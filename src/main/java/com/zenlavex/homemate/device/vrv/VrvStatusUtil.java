package com.zenlavex.homemate.device.vrv;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.DeviceStatus;

/**
 * The state of a VRV indoor unit in its status values: value1 power (0 on, 1 off), value2 mode
 * (0 auto, 1 cool, 2 dry, 3 fan, 4 heat), value3 fan level, value4 the set temperature in
 * hundredths of a degree (2600 = 26 °C).
 */
public class VrvStatusUtil {
    public static final int POWER_ON = 0;
    public static final int POWER_OFF = 1;
    private static final int MODES = 5;
    private static final int MODE_FAN = 3;
    private static final int MIN_TEMPERATURE = 16;
    private static final int MAX_TEMPERATURE = 30;
    private static final int[] MODE_TEXTS = {R.string.conditioner_auto, R.string.conditioner_cold,
            R.string.conditioner_dehumidifier, R.string.conditioner_wind, R.string.conditioner_hot};

    public static int getMode(int value2) {
        return value2 >= 0 && value2 < MODES ? value2 : 0;
    }

    public static int getTemperature(int value4) {
        return Math.round(value4 / 100f);
    }

    /**
     * Fan mode has no set temperature.
     */
    public static boolean isTemperatureShown(int mode) {
        return mode != MODE_FAN;
    }

    public static String getModeText(DeviceStatus status) {
        return ViHomeApplication.getContext().getString(MODE_TEXTS[getMode(status.getValue2())]);
    }

    /**
     * "Off", or the mode and (but in fan mode) the set temperature.
     */
    public static String getStatusText(DeviceStatus status) {
        if (status.getValue1() == POWER_OFF) {
            return ViHomeApplication.getContext().getString(R.string.closed);
        }
        int mode = getMode(status.getValue2());
        return getModeText(status) + (isTemperatureShown(mode) ? " " + getTemperature(status.getValue4())
                + ViHomeApplication.getContext().getString(R.string.conditioner_temperature_unit) : "");
    }

    public static int nextMode(int value2) {
        return (getMode(value2) + 1) % MODES;
    }

    /**
     * value4 after one degree up (direction 1) or down (-1), kept within 16-30 °C.
     */
    public static int stepTemperature(int value4, int direction) {
        int temperature = Math.max(MIN_TEMPERATURE, Math.min(MAX_TEMPERATURE, getTemperature(value4) + direction));
        return temperature * 100;
    }
}
