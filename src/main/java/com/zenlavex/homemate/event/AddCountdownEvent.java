package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Countdown;

/**
 * Result of cmd 109, posted on the EventBus by the code that received it.
 */
public class AddCountdownEvent extends BaseEvent {
    private Countdown countdown;

    public AddCountdownEvent(int cmd, long serial, int result, Countdown countdown) {
        super(cmd, serial, result);
        this.countdown = countdown;
    }
}
