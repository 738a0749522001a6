package com.zenlavex.homemate.device.vrv;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.DeviceStatus;

/**
 * Names the "status control" action of a VRV unit as its state reads.
 */
public class VrvHelper {

    public static String getActionName(Action action) {
        DeviceStatus status = new DeviceStatus();
        status.setValue1(action.getValue1());
        status.setValue2(action.getValue2());
        status.setValue3(action.getValue3());
        status.setValue4(action.getValue4());
        return VrvStatusUtil.getStatusText(status);
    }
}
