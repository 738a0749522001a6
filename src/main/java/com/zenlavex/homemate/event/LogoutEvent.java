package com.zenlavex.homemate.event;

/**
 * Result of cmd 56, posted on the EventBus by the code that received it.
 */
public class LogoutEvent extends BaseEvent {
    public LogoutEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
    }
}
