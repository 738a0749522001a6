package com.zenlavex.homemate.event;

import java.util.List;

/**
 * Result of cmd 159, posted on the EventBus by the code that received it.
 */
public class ControllerQueryPowerEvent extends BaseEvent {
    private List powerList;

    public ControllerQueryPowerEvent(int cmd, long serial, String uid, int result, List powerList) {
        super(cmd, serial, uid, result);
        this.powerList = powerList;
    }
}
