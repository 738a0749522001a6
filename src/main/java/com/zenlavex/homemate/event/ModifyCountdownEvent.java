package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Countdown;

/**
 * Result of cmd 110, posted on the EventBus by the code that received it.
 */
public class ModifyCountdownEvent extends BaseEvent {
    private Countdown countdown;

    public ModifyCountdownEvent(int cmd, long serial, int result, Countdown countdown) {
        super(cmd, serial, result);
        this.countdown = countdown;
    }
}
