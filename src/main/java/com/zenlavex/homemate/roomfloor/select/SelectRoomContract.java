package com.zenlavex.homemate.roomfloor.select;

import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;

import java.util.List;

/**
 * The room picker's views: the floor pages and the rooms of one floor.
 */
public interface SelectRoomContract {

    interface SelectRoomCallback {
        /**
         * The floors, with page and index of the room to select (index -1: none).
         */
        void showFloors(List<Floor> floors, Room room, int page, int index);

        void hideViews();
    }

    interface RoomListCallback {
        void showRooms(List<Room> rooms);
    }
}
