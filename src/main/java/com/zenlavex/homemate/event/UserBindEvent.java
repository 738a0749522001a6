package com.zenlavex.homemate.event;

/**
 * Result of cmd 67, posted on the EventBus by the code that received it.
 */
public class UserBindEvent extends BaseEvent {
    public UserBindEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
