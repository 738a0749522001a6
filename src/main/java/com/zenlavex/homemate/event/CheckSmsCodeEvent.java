package com.zenlavex.homemate.event;

/**
 * Result of cmd 50, posted on the EventBus by the code that received it.
 */
public class CheckSmsCodeEvent extends BaseEvent {
    public CheckSmsCodeEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
