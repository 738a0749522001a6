package com.zenlavex.homemate.event;

/**
 * Result of cmd 26, posted on the EventBus by the code that received it.
 */
public class StopLearningEvent extends BaseEvent {
    public StopLearningEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
    }
}
