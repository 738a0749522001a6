package com.zenlavex.homemate.event;

/**
 * Result of cmd 47, posted on the EventBus by the code that received it.
 */
public class ClockSyncEvent extends BaseEvent {
    public ClockSyncEvent(int cmd, long serial, int result, String uid) {
        super(cmd, serial, uid, result);
    }
}
