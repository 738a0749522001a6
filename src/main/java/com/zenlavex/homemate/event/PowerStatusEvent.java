package com.zenlavex.homemate.event;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class PowerStatusEvent extends BaseEvent {
    public PowerStatusEvent() {
    }
}
