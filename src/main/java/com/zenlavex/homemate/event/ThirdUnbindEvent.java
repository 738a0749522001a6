package com.zenlavex.homemate.event;

/**
 * Result of cmd 126, posted on the EventBus by the code that received it.
 */
public class ThirdUnbindEvent extends BaseEvent {
    public ThirdUnbindEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
