package com.zenlavex.homemate.event;

/**
 * Result of cmd 116, posted on the EventBus by the code that received it.
 */
public class AlloneLearnedEvent extends BaseEvent {
    public AlloneLearnedEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
