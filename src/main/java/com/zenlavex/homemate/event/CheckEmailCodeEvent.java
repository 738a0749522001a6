package com.zenlavex.homemate.event;

/**
 * Result of cmd 69, posted on the EventBus by the code that received it.
 */
public class CheckEmailCodeEvent extends BaseEvent {
    public CheckEmailCodeEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
