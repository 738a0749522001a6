/*
 * Compares the rooms on screen with the rooms stored locally for the same floor and classifies the
 * difference as 0 (unchanged), 1 (a room's data changed) or 2 (rooms added or removed).
 * checkRoomChange reads the floor from the first displayed room and loads that floor's rooms. It
 * copies them into the caller's list and hands both lists to computeRoomChangeType.
 * roomChangeTypeName only turns the result into a log label.
 */
package com.zenlavex.homemate.device.home;

import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.List;

/**
 * 判断房间数据变化类型: 0-未变化, 1-数据改动, 2-新增或删除
 */
public class RoomChangeDetector {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object, and the
     * class has no other fields.
     */
    private static RoomChangeDetector instance = new RoomChangeDetector();
    public static RoomChangeDetector getInstance(){
        return instance;
    }

    /**
     * queriedRooms is an output: the loaded floor rooms are appended to it, so the caller should
     * pass a mutable list. An empty display list, or a first room without a floor id, returns 2
     * without querying.
     */
    public int checkRoomChange(List<Room> displayedRooms, List<Room> queriedRooms) {
        if (CollectionUtil.isNotEmpty(displayedRooms)) {
            Room room = displayedRooms.get(0);
            String floorId = room.getFloorId();
            if (!TextUtils.isEmpty(floorId)) {
                RoomDao roomDao = RoomDao.getInstance();
               List <Room> rooms = roomDao.listByFloor(floorId);//本地
                if (rooms != null) {
                    queriedRooms.addAll(rooms);
                }
                return computeRoomChangeType(displayedRooms, rooms);
            }
        } else {
            DebugLog.getCommAlt().debug("当前显示的房间数量为0，需要刷新页面");
        }
        return 2;//默认返回新增或删除房间
    }

    private int computeRoomChangeType(List<Room> displayedRooms, List<Room> queriedRooms) {
        int roomChangeType = 2;//默认返回新增或删除房间
        if(CollectionUtil.isEmpty(displayedRooms)||CollectionUtil.isEmpty(queriedRooms)){//有空数据
            DebugLog.getCommAlt().debug("有房间为空，重新刷新首页");
        }else{
            if(displayedRooms.size() == queriedRooms.size()){//数量相等 才有可能是引用改动,否则一定是添加或删除
                boolean isEquals;
                boolean isAllEquals;
                // Each displayed room is looked up among all stored rooms. A room with no isEquals
                // partner ends the scan with 2. A partner that is not isAllEquals sets the result
                // to 1, and later full matches do not reset it. For example, displayed [A, B]
                // against stored [A, B'] gives 1, and against [A, C] gives 2.
                roomChangeType = 0;//默认返回数量相等,不过后面可能会被覆盖
                for (Room displayedRoom:displayedRooms){
                    isEquals = false;
                    isAllEquals = false;
                    for (Room queriedRoom:queriedRooms){
                        if(queriedRoom.isEquals(displayedRoom)){//有则跳出
                            isEquals = true;
                            if(queriedRoom.isAllEquals(displayedRoom)){
                                isAllEquals = true;//未改动
                            }
                            break;
                        }
                    }
                    if(!isEquals){//缺少房间
                        roomChangeType = 2;//新增或删除房间
                        break;//跳出
                    }else{
                        //是否改动过
                        roomChangeType = isAllEquals?roomChangeType:1;//数据改动
                    }
                }
                DebugLog.getCommAlt().debug("判断数据结束"+".roomChangeType:"+roomChangeTypeName(roomChangeType));
            }else{
                DebugLog.getCommAlt().debug("房间数量不一致，重新刷新首页");
            }
        }
        return roomChangeType;
    }

    private String roomChangeTypeName(int roomChangeType) {
        // Any value other than 0 and 1 is logged with the added-or-deleted label.
        String roomChangeTypeName = "DATA_ADDED_OR_DELETED";//默认返回新增或删除房间
        switch (roomChangeType){
            case 0:
                roomChangeTypeName = "NOT_CHANGED";
                break;
            case 2:
                roomChangeTypeName = "DATA_ADDED_OR_DELETED";
                break;
            case 1:
                roomChangeTypeName = "DATA_MODIFIED";
                break;
        }
        return roomChangeTypeName;
    }
}
