package com.zenlavex.homemate.event;

/**
 * Result of cmd 31, posted on the EventBus by the code that received it.
 */
public class ResetEvent extends BaseEvent {
    public ResetEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
