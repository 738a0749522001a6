package com.zenlavex.homemate.event;

/**
 * Result of cmd 18, posted on the EventBus by the code that received it.
 */
public class DeleteDeviceEvent extends BaseEvent {
    public DeleteDeviceEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
    }
}
