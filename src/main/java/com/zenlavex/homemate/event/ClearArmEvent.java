package com.zenlavex.homemate.event;

/**
 * Result of cmd 151, posted on the EventBus by the code that received it.
 */
public class ClearArmEvent extends BaseEvent {
    public ClearArmEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }
}
