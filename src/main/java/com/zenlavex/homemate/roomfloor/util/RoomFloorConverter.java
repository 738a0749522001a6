/*
 * Converts stored rooms into the RoomItemTip entries a room picker shows, and maps picked tips
 * back to rooms and floors. toRoomItems builds the tip list and ends it with the add-room entry
 * from RoomFloorHelper. getRoomsByTips resolves each tip through getRoomByTip against the one
 * floor that deviceFloorIndex selects in the floor-with-rooms list. getFloorByTip reads that same
 * floor's Floor object, so callers must pass the same list and index to both to get a matching
 * room and floor.
 */
package com.zenlavex.homemate.roomfloor.util;

import com.zenlavex.homemate.base.FloorWithRooms;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.roomfloor.widget.tip.RoomItemTip;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼层房间数据转换类
 */
public class RoomFloorConverter {

    /**
     * 获取房间列表
     *
     * @param roomDatas
     * @return
     */
    public static List<RoomItemTip> toRoomItems(List<Room> roomDatas) {
        // Null input and null entries are skipped, so a null room list gives a one-item list
        // holding only the add-room entry.
        List<RoomItemTip> result = new ArrayList<>();
        if (roomDatas != null) {
            for (Room data : roomDatas) {
                if (data != null) {
                    RoomItemTip item = new RoomItemTip();
                    item.setRoomId(data.getRoomId());
                    item.setRoomName(data.getRoomName());
                    // A stored room with type -1 is flagged as an add-room entry instead of a
                    // normal room.
                    if (data.getRoomType() == -1) {
                        item.setAddRoom(true);
                    } else {
                        item.setAddRoom(false);
                    }

                    result.add(item);
                }
            }
        }
        // Appended on every call, so the add-room entry is always the last item.
        result.add(RoomFloorHelper.createAddRoomItem());
        return result;
    }

    /**
     * 获取房间列表
     *
     * @param floorWithRooms
     * @param list
     * @param deviceFloorIndex
     * @return
     */
    public static List<Room> getRoomsByTips(List<FloorWithRooms> floorWithRooms, List<RoomItemTip> list, int deviceFloorIndex) {
        List<Room> rooms = new ArrayList<Room>();
        if (list != null && list.size() > 0) {
            for (RoomItemTip tip : list) {
                // Tips with no matching room on that floor come back null and are dropped, so the
                // result can be shorter than list.
                Room room = getRoomByTip(floorWithRooms, tip, deviceFloorIndex);
                if (room != null) {
                    rooms.add(room);
                }
            }
        }
        return rooms;
    }

    /**
     * 根据tip获取对应楼层中的房间
     *
     * @param floorWithRooms
     * @param tip
     * @return
     */
    public static Room getRoomByTip(List<FloorWithRooms> floorWithRooms, RoomItemTip tip, int deviceFloorIndex) {
        // Only the floor at deviceFloorIndex is searched, so a room with the same id on another
        // floor is never matched. A null tip, a null list or an index at or past the list size
        // logs an error and returns null.
        if (tip != null && floorWithRooms != null && deviceFloorIndex < floorWithRooms.size()) {
            FloorWithRooms deviceFloorWithRooms = floorWithRooms.get(deviceFloorIndex);
            if (deviceFloorWithRooms != null) {
                List<Room> rooms = deviceFloorWithRooms.getRooms();
                if (rooms != null && rooms.size() > 0) {
                    for (Room room : rooms) {
                        if (room != null) {
                            String roomId = tip.getRoomId();
                            if (roomId.equals(room.getRoomId())) {
                                return room;
                            }
                        }
                    }
                }
            }
        } else {
            DebugLog.getCommAlt().error("FloorAndRoomDataConvert:getRoomByTip() RoomItemTip Data Error.");
        }
        return null;
    }

    /**
     * 获取楼层信息
     *
     * @param floorWithRooms
     * @param tip
     * @param deviceFloorIndex
     * @return
     */
    public static Floor getFloorByTip(List<FloorWithRooms> floorWithRooms, RoomItemTip tip, int deviceFloorIndex) {
        // The tip is only checked for null; the floor returned depends on deviceFloorIndex alone.
        if (tip != null && floorWithRooms != null && deviceFloorIndex < floorWithRooms.size()) {
            FloorWithRooms deviceFloorWithRooms = floorWithRooms.get(deviceFloorIndex);
            if (deviceFloorWithRooms != null) {
                return deviceFloorWithRooms.floor;
            }
        } else {
            DebugLog.getCommAlt().error("FloorAndRoomDataConvert:getFloorByTip() RoomItemTip Data Error.");
        }
        return null;
    }
}
