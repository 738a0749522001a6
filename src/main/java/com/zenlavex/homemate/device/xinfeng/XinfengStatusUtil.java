package com.zenlavex.homemate.device.xinfeng;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.DeviceStatus;

/**
 * The state of a fresh-air panel (type 108) in its status values: value1 power (0 on, 1 off),
 * value2 the fan level (1 low, 2 middle, 3 high).
 */
public class XinfengStatusUtil {
    public static final int POWER_ON = 0;
    public static final int POWER_OFF = 1;
    private static final int[] LEVEL_TEXTS = {R.string.wind_low, R.string.wind_middle, R.string.wind_high};

    public static int getLevel(int value2) {
        return Math.max(1, Math.min(LEVEL_TEXTS.length, value2));
    }

    /**
     * "Off", or the fan level.
     */
    public static String getStatusText(DeviceStatus status) {
        if (status.getValue1() == POWER_OFF) {
            return ViHomeApplication.getContext().getString(R.string.closed);
        }
        return ViHomeApplication.getContext().getString(LEVEL_TEXTS[getLevel(status.getValue2()) - 1]);
    }
}
