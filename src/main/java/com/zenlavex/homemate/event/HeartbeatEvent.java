package com.zenlavex.homemate.event;

/**
 * Result of cmd 32, posted on the EventBus by the code that received it.
 */
public class HeartbeatEvent extends BaseEvent {
    public HeartbeatEvent(int cmd, long serial, int result, String uid) {
        super(cmd, serial, uid, result);
    }
}
