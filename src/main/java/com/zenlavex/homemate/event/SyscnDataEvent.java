package com.zenlavex.homemate.event;

/**
 * Result of cmd 253, posted on the EventBus by the code that received it.
 */
public class SyscnDataEvent extends BaseEvent {
    public SyscnDataEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
