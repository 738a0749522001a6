package com.zenlavex.homemate.event;

/**
 * Result of cmd 72, posted on the EventBus by the code that received it.
 */
public class DeviceUnbindEvent extends BaseEvent {
    public DeviceUnbindEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
    }
}
