package com.zenlavex.homemate.device.rfhub;

import com.zenlavex.anxinzhineng.R;

/**
 * The RF codes an RF hub sends for the devices it drives ("rf control" with the code in value1):
 * a clothes horse (type 52) goes up, stops and down; curtains and other RF devices open, stop and
 * close.
 */
final class RfCodes {
    private RfCodes() {
    }

    static int[] codes(int deviceType) {
        return deviceType == 52 ? new int[]{381005, 381006, 381007} : new int[]{380000, 380002, 380001};
    }

    static int[] labels(int deviceType) {
        return deviceType == 52 ? new int[]{R.string.clotheshorse_up, R.string.device_stop, R.string.clotheshorse_down}
                : new int[]{R.string.device_open, R.string.device_stop, R.string.device_close};
    }
}
