package com.zenlavex.homemate.base;

import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;

import java.util.List;

/**
 * A floor with its rooms, as the room pickers list them.
 */
public class FloorWithRooms {
    public Floor floor;
    private final List<Room> rooms;

    public FloorWithRooms(Floor floor, List<Room> rooms) {
        this.floor = floor;
        this.rooms = rooms;
    }

    public List<Room> getRooms() {
        return rooms;
    }
}
