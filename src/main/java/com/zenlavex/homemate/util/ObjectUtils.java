package com.zenlavex.homemate.util;

import android.text.TextUtils;

import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.dao.FloorDao;

import java.util.List;

/**
 * The family's default room: devices without a room are kept under the family id (or no room).
 */
public class ObjectUtils {

    public static boolean isDefaultRoom(String roomId, String familyId) {
        return TextUtils.isEmpty(roomId) || roomId.equals(familyId);
    }

    /**
     * The default room ids as an SQL IN list: the family id and the empty room.
     */
    public static String getDefaultRoomIds(String familyId) {
        return toSqlValue(familyId) + ",''";
    }

    /**
     * value as an SQL string literal ('O''Hara').
     */
    public static String toSqlValue(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    /**
     * Whether room is one of the family's rooms (not a room left from another family).
     */
    public static boolean isRoomOfFamily(Room room, String familyId) {
        if (room == null) {
            return false;
        }
        if (isDefaultRoom(room.getRoomId(), familyId)) {
            return true;
        }
        List<Floor> floors = FloorDao.getInstance().findByFamilyId(familyId);
        if (floors != null) {
            for (Floor floor : floors) {
                if (floor.getFloorId() != null && floor.getFloorId().equals(room.getFloorId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
