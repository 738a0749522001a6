package com.zenlavex.homemate.event;

/**
 * Result of cmd 25, posted on the EventBus by the code that received it.
 */
public class StartLearningEvent extends BaseEvent {
    public StartLearningEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
    }
}
