package com.zenlavex.homemate.event;

/**
 * Result of cmd 156, posted on the EventBus by the code that received it.
 */
public class ControllerProtectEvent extends BaseEvent {
    public ControllerProtectEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }
}
