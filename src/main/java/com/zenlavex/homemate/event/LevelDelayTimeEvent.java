package com.zenlavex.homemate.event;

/**
 * Result of cmd 118, posted on the EventBus by the code that received it.
 */
public class LevelDelayTimeEvent extends BaseEvent {
    public LevelDelayTimeEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }
}
