package com.zenlavex.homemate.event;

/**
 * Result of cmd 74, posted on the EventBus by the code that received it.
 */
public class ResetPasswordEvent extends BaseEvent {
    public ResetPasswordEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
