/*
 * Keeps rows of the "room" table in step with Room objects and answers room lookups by room, floor
 * and family, often joining the "floor" table on floorId. One shared instance is used; parseRoom
 * and toContentValues map between cursor rows, column values and Room fields, and the BaseDao
 * hooks saveBo, parseCursor and toContentValues(BaseBo) route into them. saveRoom keeps a stored
 * room's sequence and image URL over incoming values, so addRoom and bulk saves do not disturb
 * existing order or images. Multi-statement reads hold AppDatabaseHelper.DB_LOCK while their
 * cursors are open and close them in finally blocks.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.bo.item.RoomItem;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于维护{@link Room}的类
 *
 */
public class RoomDao extends BaseDao {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this object.
     */
    private static RoomDao instance = new RoomDao();

    private RoomDao() {
        // The inherited table name that the base query, update and delete helpers work on; listAll
        // also puts it into its SQL text.
        tableName = "room";
    }

    public static RoomDao getInstance() {
        return instance;
    }

    public void saveRoom(Room room) {
        if (room == null) {
            DebugLog.getDaoLog().error("RoomDao room is null ~");
            return;
        }
        // Matches only live rows (delFlag 0) with this roomId, so a soft-deleted row with the same
        // id is ignored.
        String where = String.format("%s=? and %s=? ", "roomId", "delFlag");
        String[] args = new String[]{room.getRoomId(), String.valueOf(0)};
        int tempSequence = super.queryInt("sequence", where, args);
        // The result -1 is treated as "no stored sequence", and the incoming value is kept;
        // otherwise the stored order wins over whatever the caller set.
        if (tempSequence != -1) {
            room.setSequence(tempSequence);
        }

        // A non-empty stored URL replaces the incoming one, so saving a room whose URL is set
        // locally does not lose that image.
        String tempImgUrl = super.queryString("imgUrl", where, args);
        if (!StringUtil.isEmpty(tempImgUrl)) {
            room.setImgUrl(tempImgUrl);
        }
        super.save(room);
    }

    /**
     * 添加房间
     *
     * @param room
     */
    public void addRoom(Room room) {
        // Finds the highest sequence among live rooms on the same floor so the new room is placed
        // after them. For example, a floor whose rooms hold 0, 1 and 3 gives 4.
        String where = String.format("%s=? and %s=? ", "floorId", "delFlag");
        String[] args = {room.getFloorId(), String.valueOf(0)};
        int maxFloorSequence = queryMax("sequence", where, args);
        // Integer.MAX_VALUE is not incremented, which would wrap to a negative number; the new
        // room then shares that top sequence.
        if (maxFloorSequence != Integer.MAX_VALUE) {
            maxFloorSequence++;
        }
        room.setSequence(maxFloorSequence);
        // saveRoom may still overwrite the sequence computed here if a live row with this roomId
        // already exists.
        saveRoom(room);
    }

    @Override
    public ContentValues toContentValues(BaseBo bo) {
        return toContentValues((Room) bo);
    }

    @Override
    public void saveBo(BaseBo bo) {
        saveRoom((Room) bo);
    }

    @Override
    public BaseBo parseCursor(Cursor cursor) {
        return parseRoom(cursor);
    }

    public ContentValues toContentValues(Room room) {
        ContentValues values = baseContentValues(room);
        values.put("roomId", room.getRoomId());
        values.put("floorId", room.getFloorId());
        values.put("roomName", room.getRoomName());
        values.put("roomType", room.getRoomType());
        values.put("sequence", room.getSequence());
        String imgUrl = room.getImgUrl();
        // An empty URL leaves the column out of the values, so a write built from them does not
        // set imgUrl to empty.
        if (!StringUtil.isEmpty(imgUrl)) {
            values.put("imgUrl", imgUrl);
        }
        return values;
    }

    public Room parseRoom(Cursor cursor) {
        Room room = new Room();
        fillBase(cursor, room);
        // Columns are looked up by name, so the cursor must contain every column read here; the
        // joined "select *" queries in this class supply them from the room table.
        room.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
        room.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
        room.setRoomId(cursor.getString(cursor.getColumnIndex("roomId")));
        room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
        room.setFloorId(cursor.getString(cursor.getColumnIndex("floorId")));
        room.setRoomType(cursor.getInt(cursor.getColumnIndex("roomType")));
        return room;
    }

    /**
     * 保存多个房间
     *
     * @param rooms
     * @return
     */
    public long saveRooms(List<Room> rooms) {
        return saveList(rooms, new String[0]);
    }

    /**
     * 根据家庭获取roomType为-1的房间
     *
     * @param familyId 家庭ID
     * @return getFloorRoom
     */
    public Room getFloorRoom(String familyId) {
        Room room = null;
        if (TextUtils.isEmpty(familyId)) {
            return room;
        }
        // Joins each room to its floor on floorId and keeps only rooms of roomType -1 in that
        // family; the first match is returned, or null when there is none or familyId is empty.
        String where = "floor.familyId=? and room.roomType=-1";
        List<Room> rooms = super.queryJoined("floor", "floorId", "floorId", where, new String[]{familyId});
        if (rooms != null && rooms.size() > 0) {
            room = rooms.get(0);
        }
        return room;
    }

    /**
     * 根据家庭ID查询所有房间
     *
     * @return {@link List}
     * 按楼层、房间顺序排列
     */
    public List<Room> listByFamily(String familyId) {
        List<Room> rooms = new ArrayList<>();
        if (TextUtils.isEmpty(familyId)) {
            return rooms;
        }
        // The ORDER BY clause travels inside the where string, sorting by floor order, then room
        // order within the floor, then creation time for equal sequences.
        rooms = super.queryJoined("floor", "floorId", "floorId", "floor.familyId=? order by floor.sequence,room.sequence,room.createTime asc", new String[]{familyId});
        return rooms;
    }

    /**
     * 根据楼层ID查询所有房间
     *
     * @param floorId
     * @return
     */
    public List<Room> listByFloor(String floorId) {
        List<Room> rooms = new ArrayList<>();
        if (TextUtils.isEmpty(floorId)) {
            return rooms;
        }
        // Sorts by room sequence and then createTime, so rooms with equal sequence keep their
        // creation order.
        return queryByWhere(String.format("%s=? order by %s,%s asc", "floorId", "sequence", "createTime"), new String[]{floorId}, new boolean[0]);
    }

    /**
     * 根据房间ID获得房间信息
     *
     * @param roomId
     * @return getRoom
     */
    public Room getRoom(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return null;
        }
        return (Room) queryFirst(String.format("%s=? ", "roomId"), new String[]{roomId}, new boolean[0]);
    }

    /**
     * 根据房间ID获得房间名
     *
     * @param roomId
     * @return getRoomName
     */
    public String getRoomName(String roomId) {
        // No empty check on roomId here, unlike getRoom; the argument goes straight into the
        // query.
        String roomName = null;
        String where = String.format("%s=? ", "roomId");
        roomName = queryString("roomName", where, new String[]{roomId});
        return roomName;
    }

    /**
     * 根据房间ID获得楼层iD
     *
     * @param roomId
     * @return floorId
     */
    public String getFloorId(String roomId) {
        String floorId = null;
        String where = String.format("%s=? ", "roomId");
        floorId = queryString("floorId", where, new String[]{roomId});
        return floorId;
    }

    /**
     * 根据房间ID更新顺序
     *
     * @param roomId
     */
    public void updateSequence(String sequence, String roomId) {
        String where = String.format("%s= ?", "roomId");
        String[] args = {roomId};
        ContentValues values = new ContentValues();
        // The sequence arrives as a string and is stored as given.
        values.put("sequence", sequence);
        super.update(values, where, args);
    }

    /**
     * 获得楼层下的所有房间ID
     *
     * @param floorId
     * @return
     */
    public List<String> getRoomIds(String floorId) {
        // Only live rooms (delFlag 0) on the floor are returned.
        String where = String.format("%s=? and %s=? ", "floorId", "delFlag");
        String[] args = {floorId, String.valueOf(0)};
        return super.queryColumnList(String.valueOf("roomId"), where, args, new boolean[0]);
    }

    /**
     * 根据房间ID获得所在的楼层和房间名称
     *
     * @param roomId
     * @return 获得所在的楼层和房间名称
     */
    public String[] getFloorAndRoomNames(String roomId, String familyId) {
        String[] floorAndRoomNames = null;
        // A null roomId returns null; otherwise a two-element array {floorName, roomName} is
        // returned, left with null entries when no matching row exists.
        if (roomId != null) {
            floorAndRoomNames = new String[2];
            String tables = String.format("%s,%s", "floor", "room");
            String columns = String.format("%s,%s", "floorName", "roomName");
            // Both tables are listed in FROM and joined through this condition, which also
            // requires the floor to belong to the given family.
            String where = "floor.familyId = ? AND floor.floorId=room.floorId AND room.roomId = ?";
            String[] args = new String[]{familyId, roomId};
            String floorName, roomName;
            Cursor cursor = null;
            // The lock is held from query to cursor close, so the cursor is read without
            // interleaving with other work guarded by the same lock.
            synchronized (AppDatabaseHelper.DB_LOCK) {
                try {
                    cursor = queryCursor(tables, columns, where, args);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            floorName = getString(cursor, "floorName");
                            roomName = getString(cursor, "roomName");
                            floorAndRoomNames[0] = floorName;
                            floorAndRoomNames[1] = roomName;
                        }
                    }
                } finally {
                    closeCursor(cursor);
                }
            }
        } else {
            DebugLog.getCommAlt().error("roomId: null");
        }
        return floorAndRoomNames;
    }


    /**
     * 根据家庭ID，获得房间ID列表
     *
     * @param familyId 家庭ID
     * @return getRoomIds
     */
    public List<String> getRoomIdsByFamily(String familyId) {
        String columnName = "roomId";
        String inJoinedTable = "floor";
        String joinedColumn = "floorId";
        String baseColumn = "floorId";
        String where = String.format(" %s=? ", "familyId");
        String[] args = {familyId};
        // Joins room to floor on floorId and returns the roomId of each room whose floor has the
        // given familyId.
        return queryJoinColumn(columnName, inJoinedTable, joinedColumn, baseColumn, where, args);
    }

    /**
     * 根据familyId查找房间总数
     *
     * @param familyId
     * @return getRoomCount
     */
    public int getRoomCount(String familyId) {
        List<String> allRoomIds = getRoomIdsByFamily(familyId);
        // The count is the size of the id list, so it follows the same join and filter as
        // getRoomIdsByFamily.
        return allRoomIds.size();
    }

    /**
     * 更新图片地址
     *
     * @param imgUrl
     * @param roomId
     */
    public void updateImgUrl(String imgUrl, String roomId) {
        ContentValues values = new ContentValues();
        values.put("imgUrl", imgUrl);
        super.update(values, "roomId=? ", new String[]{roomId});
    }

    /**
     * 更新图片地址跟名字
     *
     * @param imgUrl
     * @param roomId
     */
    public void updateImgAndName(String imgUrl, String roomName, String roomId) {
        ContentValues values = new ContentValues();
        values.put("imgUrl", imgUrl);
        values.put("roomName", roomName);
        super.update(values, "roomId=? ", new String[]{roomId});
    }

    public void updateFloorId(String floorId, String newFloorId) {
        ContentValues values = new ContentValues();
        values.put("floorId", newFloorId);
        // Moves every room on the old floor to the new floor id in one update, for all rooms that
        // match and not just live ones.
        super.update(values, "floorId=? ", new String[]{floorId});
    }

    /**
     * 根据房间ID删除房间
     *
     * @param roomId 房间ID
     */
    public void deleteRoom(String roomId) {
        if (!StringUtil.isEmpty(roomId)) {
            String where = String.format("%s=? ", "roomId");
            delete(where, new String[]{roomId});
        }
    }

    /**
     * 查询所有的Room
     *
     * @return
     */
    public List<Room> listAll() {
        // Returns live rooms that hold at least one live device, ordered by sequence; a room with
        // no live device is left out.
        String sql = String.format("select * from %s where %s in (%s) and %s=? order by %s asc", tableName, "roomId", "select roomId from device where delFlag = 0", "delFlag", "sequence");
        return queryBySql(sql, new String[]{String.valueOf(0)});
    }

    /**
     * 根据设备列表，获取设备房间名称列表
     *
     * @param devices
     * @return
     */
    public Map<String, String> getRoomNamesByDevices(List<Device> devices, String familyId) {
        Map<String, String> roomNames = new HashMap<>();
        if (devices != null && !devices.isEmpty()) {
            String roomId;

            synchronized (AppDatabaseHelper.DB_LOCK) {
                for (Device device : devices) {
                    // Devices whose roomId equals the familyId are skipped, and each room id is
                    // looked up once even when several devices share it.
                    if (!StringUtil.isEqual(device.getRoomId(), familyId) && !roomNames.containsKey(device.getRoomId())) {
                        try {
                            // Devices without a deviceId are skipped before any query runs.
                            if (TextUtils.isEmpty(device.getDeviceId())) {
                                continue;
                            }
                            roomId = device.getRoomId();
                            Map<String, String> entry = getRoomNameEntry(familyId, device.getRoomId(), roomId);
                            if (entry != null) {
                                roomNames.putAll(entry);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            DebugLog.getComm().log(e);
                        } finally {
                            closeCursor(null);
                        }
                    }
                }
            }

        }
        return roomNames;
    }

    public Map<String, String> getRoomNameEntry(String familyId, String roomId, String deviceRoomId) {
        Map<String, String> entry = new HashMap<>();
        String floorAndRoomName = "";
        String[] floorAndRoomNames = getFloorAndRoomNames(roomId, familyId);
        if (floorAndRoomNames != null && floorAndRoomNames.length == 2) {
            // Floor and room names are joined with no separator, and a null part counts as empty;
            // for example "1F" and "Kitchen" give "1FKitchen".
            floorAndRoomName = (floorAndRoomNames[0] == null ? "" : floorAndRoomNames[0]) + (floorAndRoomNames[1] == null ? "" : floorAndRoomNames[1]);
        }
        // When both names are missing the map comes back empty rather than null, so callers can
        // always putAll it.
        if (!TextUtils.isEmpty(floorAndRoomName)) {
            entry.put(deviceRoomId, floorAndRoomName);
        }
        return entry;
    }


    /**
     * 获取多楼层信息
     * 根据家庭ID获取所有房间信息
     *
     * @param familyId
     * @return
     */
    public Map<String, RoomItem> getRoomItems(String familyId) {
        Map<String, RoomItem> roomItemMap = new HashMap<>();
        boolean hasMultiFloors = false;
        Cursor floorCursor = null;
        Cursor roomCursor = null;

        if (TextUtils.isEmpty(familyId)) {
            return roomItemMap;
        }

        // Both queries run inside one lock and one transaction; endTransaction sits in the second
        // finally block, so it runs even if either query fails.
        synchronized (AppDatabaseHelper.DB_LOCK) {
            beginTransaction();
            String floorSql = String.format("select count(*) from floor where familyId = ? and delFlag = %d", 0);
            try {
                floorCursor = getDatabase().rawQuery(floorSql, new String[]{familyId});
                if (floorCursor.moveToFirst()) {
                    // More than one live floor in the family marks every returned item as
                    // multi-floor; zero or one floor leaves it false.
                    hasMultiFloors = floorCursor.getInt(0) > 1;
                }
            } catch (Exception exception) {
                DebugLog.getCommAlt().log(exception);

            } finally {
                closeCursor(floorCursor);
            }

            //查询家庭下的所有房间
            String roomSql = String.format("select * from room,floor where room.delFlag = %d and floor.delFlag = %d and room.floorId = floor.floorId and floor.familyId = ?",
                    0, 0);


            try {
                roomCursor = getDatabase().rawQuery(roomSql, new String[]{familyId});
                while (roomCursor.moveToNext()) {
                    Room room = parseRoom(roomCursor);
                    String floorName = getString(roomCursor, "floorName");
                    if (room != null) {
                        RoomItem roomItem = new RoomItem();
                        roomItem.setRoom(room);
                        roomItem.setFloorName(floorName);
                        roomItem.setMultiFloors(hasMultiFloors);
                        // Items are keyed by roomId, so a repeated roomId keeps only the last row
                        // read.
                        roomItemMap.put(room.getRoomId(), roomItem);
                    }
                }
            } catch (Exception e) {
                DebugLog.getCommAlt().log(e);

            } finally {
                closeCursor(roomCursor);
                endTransaction();
            }
        }
        return roomItemMap;
    }
}
