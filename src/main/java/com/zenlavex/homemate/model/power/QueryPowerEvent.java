package com.zenlavex.homemate.model.power;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of cmd 128, posted on the EventBus by the code that received it.
 */
public class QueryPowerEvent extends BaseEvent {
    private String deviceId;
    private DevicePower devicePower;

    public QueryPowerEvent(int cmd, long serial, String uid, String deviceId, int result, DevicePower devicePower) {
        super(cmd, serial, uid, result);
        this.deviceId = deviceId;
        this.devicePower = devicePower;
    }

    public DevicePower getDevicePower() {
        return devicePower;
    }
}
