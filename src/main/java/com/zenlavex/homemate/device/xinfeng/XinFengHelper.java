package com.zenlavex.homemate.device.xinfeng;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.DeviceStatus;

/**
 * Names the "status control" action of a fresh-air panel as its state reads.
 */
public class XinFengHelper {

    public static String getActionName(Action action) {
        DeviceStatus status = new DeviceStatus();
        status.setValue1(action.getValue1());
        status.setValue2(action.getValue2());
        return XinfengStatusUtil.getStatusText(status);
    }
}
