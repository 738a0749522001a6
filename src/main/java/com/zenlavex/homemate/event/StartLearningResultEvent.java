package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.DeviceIr;

/**
 * Result of cmd 43, posted on the EventBus by the code that received it.
 */
public class StartLearningResultEvent extends BaseEvent {
    private DeviceIr deviceIr;

    public StartLearningResultEvent(int cmd, String uid, long serial, int result, DeviceIr deviceIr) {
        super(cmd, serial, uid, result);
        this.deviceIr = deviceIr;
    }

    public DeviceIr getDeviceIr() {
        return deviceIr;
    }
}
