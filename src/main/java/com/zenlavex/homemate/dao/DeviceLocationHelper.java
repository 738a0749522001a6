/*
 * Builds display names for where a device sits, as a three-slot array of floor, room and device
 * name. The path depends on whether the device's room is the family's default room. For the
 * default room, the room name comes from RoomDao and the floor name from FloorDao's default floor.
 * For any other room, RoomDao supplies a floor and room name pair. In both cases the floor name is
 * kept only when the current family has more than one floor, and every null or empty slot ends up
 * as "".
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.ObjectUtils;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

/**
 * 共同的dao操作，放进这个类中
 * 1：获取设备位置所用
 */

public class DeviceLocationHelper extends DaoSupport {
    /**
     * 方法：获取楼层，房间，设备三者的名字
     */
    public static String[] getLocationNames(String mCurrentFamilyId,Device device) {
        // Slot 0 holds the floor name, slot 1 the room name and slot 2 the device name; a null
        // device returns all three as null.
        String[] locationName = new String[3];
        if (device != null) {
            locationName[2] = device.getDeviceName();
            String roomId = device.getRoomId();
                if (ObjectUtils.isDefaultRoom(roomId, mCurrentFamilyId)) {//默认房间
                    if (ObjectUtils.isDefaultRoom(roomId, mCurrentFamilyId)) {
                        // The floor lookups use FamilyManager.getCurrentFamilyId(); the
                        // mCurrentFamilyId argument only feeds isDefaultRoom.
                        Floor defaultFloor = FloorDao.getInstance().findDefaultFloor(FamilyManager.getCurrentFamilyId());
                        if (defaultFloor == null) {
                            DebugLog.getLong().error("getFloorNameAndRoomName()  default Floor is null ~");
                            defaultFloor = FloorDao.getInstance().findByFloorId(FamilyManager.getCurrentFamilyId());
                        }
                        List<Floor> allFloor = FloorDao.getInstance().findByFamilyOrFloorId(FamilyManager.getCurrentFamilyId());
                        String roomName = RoomDao.getInstance().getRoomName(roomId);
                        locationName[1] = roomName;
                        // A floor name is shown only when the family has two or more floors; with
                        // one floor, slot 0 stays null and later becomes "".
                        if (allFloor != null && allFloor.size() > 1 && defaultFloor!=null) {//不止一个楼层：

                            locationName[0]=defaultFloor.getFloorName();
                        }
                    }
                } else {
                    /**
                     * get floor
                     */
                    List<Floor> allFloors = FloorDao.getInstance().findByFamilyOrFloorId(FamilyManager.getCurrentFamilyId());
                    String[] pair = RoomDao.getInstance().getFloorAndRoomNames(roomId,
                            FamilyManager.getCurrentFamilyId());
                    // With several floors both names from the pair are used; with one floor only
                    // the room name is kept. A null or wrong-length pair leaves both slots to be
                    // blanked below.
                    if (pair != null && pair.length == 2 && allFloors.size() > 1) {
                        locationName[0]=pair[0];
                        locationName[1]=pair[1];
                    } else if (pair != null && pair.length == 2) {
                        locationName[0]="";
                        locationName[1]=pair[1];
                    }
                }
            // From here on, a non-null device always yields three non-null strings, with "" for
            // any name that was not found.
            if (StringUtil.isEmpty(locationName[0])) {
                locationName[0]="";
            }
            if (StringUtil.isEmpty(locationName[1])) {
                locationName[1]="";
            }
            if (StringUtil.isEmpty(locationName[2])) {
                locationName[2]="";
            }
        }
        return locationName;
    }
}
