package com.zenlavex.homemate.event;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class DeleteTimerEvent extends BaseEvent {
    public DeleteTimerEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
