package com.zenlavex.homemate.event.clotheshorse;

import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseCountdown;
import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of cmd 99, posted on the EventBus by the code that received it.
 */
public class ClotheShorseTimeReportEvent extends BaseEvent {
    private ClotheShorseCountdown countdown;

    public ClotheShorseTimeReportEvent(ClotheShorseCountdown countdown, int cmd, long serial, int result) {
        super(cmd, serial, result);
        this.countdown = countdown;
    }

    public ClotheShorseCountdown getCountdown() {
        return countdown;
    }
}
