package com.zenlavex.homemate.event;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class ModifyDeviceEvent extends BaseEvent {
    private String deviceId;

    public ModifyDeviceEvent(int cmd, long serial, int result, String uid, String deviceId) {
        super(cmd, serial, uid, result);
        this.deviceId = deviceId;
    }
}
