package com.zenlavex.homemate.event;

/**
 * Result of cmd 119, posted on the EventBus by the code that received it.
 */
public class OffDelayTimeEvent extends BaseEvent {
    public OffDelayTimeEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }
}
