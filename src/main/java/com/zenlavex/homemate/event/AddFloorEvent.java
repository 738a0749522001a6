package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Floor;

/**
 * Result of cmd 7, posted on the EventBus by the code that received it.
 */
public class AddFloorEvent extends BaseEvent {
    private Floor floor;

    public AddFloorEvent(int cmd, long serial, int result, Floor floor) {
        super(cmd, serial, result);
        this.floor = floor;
    }
}
