package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Timing;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class AddTimerEvent extends BaseEvent {
    private Timing timing;

    public AddTimerEvent(int cmd, long serial, int result, Timing timing) {
        super(cmd, serial, result);
        this.timing = timing;
    }

    public Timing getTiming() {
        return timing;
    }
}
