package com.zenlavex.homemate.event;

import java.util.List;

/**
 * Result of cmd 270, posted on the EventBus by the code that received it.
 */
public class AddRoomsEvent extends BaseEvent {
    private List rooms;

    public AddRoomsEvent(int cmd, long serial, int result, List rooms) {
        super(cmd, serial, result);
        this.rooms = rooms;
    }
}
