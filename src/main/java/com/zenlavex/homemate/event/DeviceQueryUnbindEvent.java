package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.DeviceQueryUnbind;

import java.util.ArrayList;

/**
 * Result of cmd 66, posted on the EventBus by the code that received it.
 */
public class DeviceQueryUnbindEvent extends BaseEvent {
    private ArrayList<DeviceQueryUnbind> deviceUnbindList;

    public DeviceQueryUnbindEvent(ArrayList<DeviceQueryUnbind> deviceUnbindList, int cmd, long serial, int result) {
        super(cmd, serial, result);
        this.deviceUnbindList = deviceUnbindList;
    }

    public ArrayList<DeviceQueryUnbind> getDeviceUnbindList() {
        return deviceUnbindList;
    }
}
