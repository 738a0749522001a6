package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Room;

/**
 * Result of cmd 8, posted on the EventBus by the code that received it.
 */
public class AddRoomEvent extends BaseEvent {
    private Room room;

    public AddRoomEvent(int cmd, long serial, int result, Room room) {
        super(cmd, serial, result);
        this.room = room;
    }
}
