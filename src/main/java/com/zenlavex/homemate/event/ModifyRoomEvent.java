package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Room;

/**
 * Result of cmd 10, posted on the EventBus by the code that received it.
 */
public class ModifyRoomEvent extends BaseEvent {
    private Room room;

    public ModifyRoomEvent(int cmd, long serial, int result, Room room) {
        super(cmd, serial, result);
        this.room = room;
    }
}
