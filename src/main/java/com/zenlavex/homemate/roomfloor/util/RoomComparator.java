package com.zenlavex.homemate.roomfloor.util;

import com.zenlavex.homemate.bo.Room;

import java.util.Comparator;

/**
 * Rooms in their order: by sequence, then the older first.
 */
public class RoomComparator implements Comparator<Room> {

    @Override
    public int compare(Room lhs, Room rhs) {
        int bySequence = Integer.compare(lhs.getSequence(), rhs.getSequence());
        return bySequence != 0 ? bySequence : Long.compare(lhs.getCreateTime(), rhs.getCreateTime());
    }
}
