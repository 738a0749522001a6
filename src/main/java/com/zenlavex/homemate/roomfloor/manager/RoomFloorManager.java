package com.zenlavex.homemate.roomfloor.manager;

import com.zenlavex.homemate.base.FloorWithRooms;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.dao.RoomDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The rooms of a family as the home page shows them: every room by floor and room order. The
 * family's default room (roomType -1) is a page of its own only while devices without a room of
 * their own sit in it.
 */
public class RoomFloorManager {
    private static final RoomFloorManager INSTANCE = new RoomFloorManager();

    public static RoomFloorManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param lastRoomId the room last selected on the home page (the family id when none was): an
     *                   empty default room is left out even then
     */
    public List<Room> getRooms(String familyId, String lastRoomId) {
        List<Room> rooms = new ArrayList<>(RoomDao.getInstance().listByFamily(familyId));
        Room defaultRoom = RoomDao.getInstance().getFloorRoom(familyId);
        if (defaultRoom != null && !isDefaultRoomShown(familyId)) {
            for (int i = rooms.size() - 1; i >= 0; i--) {
                if (rooms.get(i).getRoomType() == -1) {
                    rooms.remove(i);
                }
            }
        }
        return rooms;
    }

    /**
     * Whether the family's default room holds devices (devices with no room, or in the default room).
     */
    public boolean isDefaultRoomShown(String familyId) {
        Room defaultRoom = RoomDao.getInstance().getFloorRoom(familyId);
        if (defaultRoom == null) {
            return false;
        }
        DeviceDao deviceDao = DeviceDao.getInstance();
        return !deviceDao.queryDevicesByRoom(familyId, "").isEmpty()
                || !deviceDao.queryDevicesByRoom(familyId, defaultRoom.getRoomId()).isEmpty();
    }

    /**
     * The rooms of one floor in room order, the default room only while it holds devices.
     */
    public List<Room> getRoomsByFloor(String familyId, String floorId) {
        List<Room> rooms = new ArrayList<>(RoomDao.getInstance().listByFloor(floorId));
        if (!isDefaultRoomShown(familyId)) {
            for (int i = rooms.size() - 1; i >= 0; i--) {
                if (rooms.get(i).getRoomType() == -1) {
                    rooms.remove(i);
                }
            }
        }
        return rooms;
    }

    /**
     * The rooms of floor in room order, or of the whole family when floor is null.
     */
    public List<Room> getRooms(Floor floor, String familyId) {
        return floor == null ? getRooms(familyId, null) : getRoomsByFloor(familyId, floor.getFloorId());
    }

    /**
     * Every floor of the family in floor order with its rooms; withDefaultRoom keeps the default room
     * even while it holds no device.
     */
    public List<FloorWithRooms> getFloorWithRooms(String familyId, boolean withDefaultRoom) {
        List<FloorWithRooms> floors = new ArrayList<>();
        for (Floor floor : FloorDao.getInstance().findByFamilyId(familyId)) {
            floors.add(new FloorWithRooms(floor, withDefaultRoom ? RoomDao.getInstance().listByFloor(floor.getFloorId())
                    : getRoomsByFloor(familyId, floor.getFloorId())));
        }
        return floors;
    }
}
