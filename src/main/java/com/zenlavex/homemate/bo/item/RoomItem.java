/*
 * Pairs a room with the name of its floor and a flag for whether there are several floors, so a
 * room list can show floor names beside rooms.
 */
package com.zenlavex.homemate.bo.item;

import com.zenlavex.homemate.bo.Room;
import java.io.Serializable;

/**
 * A room with its floor name, for room lists.
 */
public class RoomItem implements Serializable {
    private Room room;
    private String floorName;
    private boolean multiFloors;

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public void setMultiFloors(boolean multiFloors) {
        this.multiFloors = multiFloors;
    }
}
