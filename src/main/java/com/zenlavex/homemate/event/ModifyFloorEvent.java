package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Floor;

/**
 * Result of cmd 9, posted on the EventBus by the code that received it.
 */
public class ModifyFloorEvent extends BaseEvent {
    private Floor floor;

    public ModifyFloorEvent(int cmd, long serial, int result, Floor floor) {
        super(cmd, serial, result);
        this.floor = floor;
    }
}
