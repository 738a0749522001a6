package com.zenlavex.homemate.event;

/**
 * Result of cmd 111, posted on the EventBus by the code that received it.
 */
public class DeleteCountdownEvent extends BaseEvent {
    public DeleteCountdownEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
