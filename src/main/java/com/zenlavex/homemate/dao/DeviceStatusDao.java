/*
 * Reads and writes device status rows in the deviceStatus table and adjusts the online flag on the
 * objects it returns. A single-device lookup takes the newest row by updateTime. When
 * DeviceTypeUtil.hasOwnOnlineStatus is false for the device's type and DeviceCapabilities reports
 * its uid as controllable, the status is returned as online whatever the stored flag says. Several
 * lookups first resolve a Device through DeviceDao, and isOnline swaps a sub-device for its hub
 * device before reading the status. getDeviceStatuses lets devices under a uid share the newest
 * status of that uid's type-30 or type-67 device in the current family, running its raw queries
 * under AppDatabaseHelper.transactionLock.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.PermissionFlagUtil;
import com.zenlavex.homemate.util.QuotedJoiner;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.data.AppDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceStatusDao extends BaseDao {
    /**
     * Eagerly created shared instance, so getInstance never returns null.
     */
    private static DeviceStatusDao instance = new DeviceStatusDao();

    public static DeviceStatusDao getInstance() {
        return instance;
    }

    private DeviceStatusDao() {
        tableName = "deviceStatus";
    }

    public List<DeviceStatus> listByUid(String uid, String currentFamilyId) {
        // Only the devices DeviceDao returns for this uid, family and type argument 1 are looked
        // up, and each goes through the online adjustment in listByDevices.
        List<Device> devices = DeviceDao.getInstance().queryDevicesByType(uid, currentFamilyId, 1);
        return listByDevices(devices);
    }

    public DeviceStatus getStatusByDevice(Device device) {
        DeviceStatus status = null;
        // A null device gives null without touching the database.
        if (device == null) {
            return status;
        }

        status = findByDevice(device);
        int deviceType = device.getDeviceType();
        // The online override changes only the returned object; the stored online column is not
        // written.
        if (!DeviceTypeUtil.hasOwnOnlineStatus(deviceType)) {
            if (status != null && DeviceCapabilities.getInstance().isControllableModelUid(device.getUid())) {
                status.setOnline(1);//设置为在线
            }
        }
        return status;
    }

    /**
     * 根据设备信息查询设备状态
     *
     * @param device 设备
     */
    public DeviceStatus findByDevice(Device device) {
        DeviceStatus status = null;
        if (device != null) {
            // Matches on deviceId alone, with the newest row first.
            String whereSQL = String.format("%s= ? order by %s desc", "deviceId", "updateTime");
            status = (DeviceStatus) super.query(whereSQL, new String[]{device.getDeviceId()});
        }

        return status;
    }

    public DeviceStatus getStatusByDeviceId(String deviceId) {
        DeviceStatus status = null;
        // An unknown deviceId gives null; a known one goes through getStatusByDevice, so the
        // online override applies.
        Device device = DeviceDao.getInstance().getDeviceById(deviceId);
        if (device != null) {
            status = getStatusByDevice(device);
        }
        return status;
    }

    /**
     * 按设备ID查询设备状态
     */
    public List<DeviceStatus> listByDevices(List<Device> devices) {
        List<DeviceStatus> deviceStatusList = new ArrayList<>();
        // A null or empty list returns a new empty list and runs no query.
        if (devices == null || devices.isEmpty()) {
            return deviceStatusList; // 返回空列表
        }

        Map<String, Device> deviceMap = new HashMap<>();
        String deviceIds = "";
        for (Device device : devices) {
            // Each id is wrapped in single quotes with inner quotes doubled, and each is followed
            // by a comma. Example: ids A and O'K build 'A','O''K', once the final comma is
            // dropped. A null id becomes the text null through String.valueOf.
            deviceIds += ("'" + String.valueOf(device.getDeviceId()).replace("'", "''") + "',");
            deviceMap.put(device.getDeviceId(), device);
        }
        // The early return guarantees at least one id, so the substring removes exactly the
        // trailing comma. There is no updateTime ordering here, so every row for a listed device
        // is returned.
        String whereSQL = String.format("%s in (%s)", "deviceId", deviceIds.substring(0, deviceIds.length() - 1));
        deviceStatusList = super.queryList(whereSQL, null);

        int deviceType;
        for (DeviceStatus status : deviceStatusList) {
            // The map built in the loop above links each status row back to its Device for the
            // type and uid checks.
            Device device = deviceMap.get(status.getDeviceId());
            deviceType = device.getDeviceType();
            if (DeviceCapabilities.getInstance().isControllableModelUid(device.getUid()) && !DeviceTypeUtil.hasOwnOnlineStatus(deviceType)) {
                status.setOnline(1); // 设置为在线
            }
        }

        return deviceStatusList;
    }

    /**
     * 获取某个设备的在线信息，查不到状态时默认为在线
     */
    public boolean isOnline(String deviceId) {
        // Stays true when the device, its hub or its status row cannot be found.
        boolean online = true;
        Device device = DeviceDao.getInstance().getDeviceById(deviceId);
        DeviceStatus deviceStatus = null;
        if (device != null) {
            if(DeviceTypeUtil.isSubDevice(device.getDeviceType())){
                // A sub-device reports the online state of the hub device that DeviceDao finds by
                // uid and extAddr.
                device = DeviceDao.getInstance().getHubDevice(device.getUid(),device.getExtAddr());
            }
            if(device!=null)deviceStatus = findByDevice(device);
        }

        if (deviceStatus != null) {
            online = deviceStatus.isOnline();
        }

        return online;
    }

    /**
     * 根据网关的uid和extaddr获取网关的设备状态
     *
     * @return {@link DeviceStatus}/null
     */
    public DeviceStatus getStatusByExtAddr(String uid, String extAddr) {
        // Returns null when DeviceDao finds no hub for this uid and extAddr, because
        // getStatusByDevice returns null for a null device.
        Device gateWay = DeviceDao.getInstance().getHubDevice(uid, extAddr);
        return getStatusByDevice(gateWay);
    }

    /**
     * 获取网关的设备状态
     *
     * @return {@link DeviceStatus}/null
     */
    public DeviceStatus getGatewayStatus(String uid) {
        // Looks up the uid's device of type 30; a missing device gives null.
        int[] deviceType = {30};
        Device gateWay = DeviceDao.getInstance().queryDeviceByType(uid, deviceType);
        return getStatusByDevice(gateWay);
    }

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return cursorToStatus(cursor);
    }

    @Override
    public void insert(BaseBo baseBo) {
        // Goes through save, which hands the row to BaseDao.saveData rather than an insert with a
        // match clause.
        save((DeviceStatus) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((DeviceStatus) baseBo);
    }

    public void update(DeviceStatus status) {
        String whereClause;
        String[] whereArgs;
        // An empty statusId falls back to matching on deviceId, which updates every row for that
        // device. All columns from toContentValues are written.
        if (StringUtil.isEmpty(status.getStatusId())) {
            whereClause = String.format("%s= ? ", "deviceId");
            whereArgs = new String[]{status.getDeviceId()};
        } else {
            whereClause = String.format("%s= ? ", "statusId");
            whereArgs = new String[]{status.getStatusId()};
        }
        super.update(toContentValues(status), whereClause, whereArgs);
    }

    /**
     * 更新设备状态
     *
     * @return {@link DeviceStatus}
     */
    public DeviceStatus updateStatus(String uid, Device device, int value1, int value2, int value3, int value4, int alarmType, int online, long updateTime) {
        // A value of -1 for value1 to value4 or online, and an updateTime of 0 or less, leave that
        // field unchanged; alarmType is always overwritten. Example: (uid, d, 1, -1, -1, -1, 0,
        // -1, 0) changes only value1 to 1 and alarmType to 0. With no stored row, nothing is
        // written and null is returned.
        DeviceStatus status = findByDevice(device);
        if (status != null) {
            status.setUid(uid);
            status.setDeviceId(device.getDeviceId());
            if (value1 != -1) {
                status.setValue1(value1);
            }
            if (value2 != -1) {
                status.setValue2(value2);
            }
            if (value3 != -1) {
                status.setValue3(value3);
            }
            if (value4 != -1) {
                status.setValue4(value4);
            }
            status.setAlarmType(alarmType);
            if (updateTime > 0) {
                status.setUpdateTime(updateTime);
            }
            if (online != -1) {
                status.setOnline(online);
            }
            update(status);
        }
        return status;
    }

    public void updateOnline(String deviceId, int onLine) {
        // Loads the row through getStatusByDeviceId, replaces the online flag and writes the whole
        // row back; no device or no row means no change.
        DeviceStatus status = getStatusByDeviceId(deviceId);
        if (status != null) {
            status.setOnline(onLine);
            update(status);
        }
    }

    /**
     * 按uid更新在线状态
     *
     * @param onLine 是否在线
     */
    public void updateOnlineByUid(String uid, int onLine) {
        // 更新设备状态是否在线
        String sql = String.format("update %s set %s = ? where %s= ?", tableName, "online", "uid");
        // Updates every row of the uid in one statement without loading them, passing the online
        // value as a string argument.
        String[] whereArgs = new String[]{"" + onLine, uid};
        super.execSql(sql, whereArgs);
    }

    /**
     * 根据设备id设置在线离线
     */
    public void setOnline(String deviceId, int onLine) {
        // Same steps as updateOnline: load, set the flag, write the row back.
        DeviceStatus status = getStatusByDeviceId(deviceId);
        if (status != null) {
            status.setOnline(onLine);
            update(status);
        }
    }

    /**
     * findByExtAddr
     */
    public DeviceStatus findByExtAddr(Device device) {
        DeviceStatus status = null;
        // Joins device and deviceStatus on deviceId, keeps rows whose delFlag is 0 in both tables,
        // and filters on the given device's extAddr. One query therefore returns the status rows
        // of every device at that address.
        final String sql = String.format("SELECT * FROM %s,%s WHERE %s.%s = %s.%s AND %s.%s = %s AND %s.%s = %s AND %s.%s = ? ",
                "device", "deviceStatus",
                "device", "deviceId", "deviceStatus", "deviceId",
                "device", "delFlag", 0,
                "deviceStatus", "delFlag", 0, "device", "extAddr");
        String[] selectionArgs = {device.getExtAddr()};
        Cursor cursor = null;
        DeviceStatus socketDeviceStatus = null;
        try {
            cursor = getDatabase().rawQuery(sql, selectionArgs);
            while (moveToNext(cursor)) {
                int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
                // A type-19 row becomes the result, and a row of any other type is kept as the
                // second status. When several rows of one kind appear, the last one read wins.
                if (deviceType == 19) {
                    status = cursorToStatus(cursor);
                } else {
                    socketDeviceStatus = cursorToStatus(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } finally {
            closeCursor(cursor);
        }
        // A zero value1 on the other row forces the type-19 result's value1 to 0. Example: type-19
        // value1 of 1 and other value1 of 0 gives 0. The result is null when no type-19 row exists
        // or the query throws.
        if (status != null && socketDeviceStatus != null) {
            if (socketDeviceStatus.getValue1() == 0) {
                status.setValue1(0);
            }
        }
        return status;
    }

    /**
     * Every device's id is appended to the caller's deviceIds list, which must therefore be
     * mutable; the same list then decides which rows are stored under their own id. An empty or
     * null device list returns an empty map.
     */
    public Map<String, DeviceStatus> getDeviceStatuses(List<Device> devices, List<String> deviceIds) {
        PermissionFlagUtil.start("getDeviceStatuses()");
        final Map<String, DeviceStatus> deviceStatuses = new HashMap<>();
        if (!CollectionUtil.isEmpty(devices)) {
            // gateway key:uid,value:deviceid
            final Map<String, String> gatewayDeviceIds = new HashMap<>();
            // gateway and slave id key:uid,value:deviceids
            final Map<String, List<String>> deviceIdsMap = new HashMap<>();

            // 查找当前家庭下类型为30和67的设备的uid和deviceid
            Cursor cursor = null;
            // Maps each uid of the current family, bound through userGatewayBind, to its type-30
            // or type-67 device with delFlag 0; if a uid has several, the last row read wins.
            String gatewayInfosql = String.format("SELECT device.uid,deviceId FROM device,userGatewayBind WHERE device.deviceType IN (%d,%d) AND device.uid = userGatewayBind.uid AND userGatewayBind.familyId = ? AND device.delFlag = userGatewayBind.delFlag AND device.delFlag = %d",
                    30, 67, 0);
            String[] selectionArgs = {FamilyManager.getCurrentFamilyId()};
            synchronized (AppDatabaseHelper.transactionLock) {
                try {
                    cursor = getDatabase().rawQuery(gatewayInfosql, selectionArgs);
                    while (moveToNext(cursor)) {
                        String uid = getStringColumn(cursor, "uid");
                        String deviceId = getStringColumn(cursor, "deviceId");
                        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(deviceId)) {
                            gatewayDeviceIds.put(uid, deviceId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                } finally {
                    closeCursor(cursor);
                }
            }

            // 收集需要查询状态的deviceId，子设备改为查询其网关的deviceId
            final List<String> queryDeviceIds = new ArrayList<>();
            for (Device device : devices) {
                String deviceId = device.getDeviceId();
                deviceIds.add(deviceId);
                int deviceType = device.getDeviceType();
                // Any other type whose uid has such a device is queried through that device's id
                // and listed under the uid in deviceIdsMap. Example: uid U with type-30 device G
                // and device D queries G and records U to [D].
                if (deviceType != 30 && deviceType != 67) {
                    String uid = device.getUid();
                    if (gatewayDeviceIds.containsKey(uid)) {
                        queryDeviceIds.add(gatewayDeviceIds.get(uid));
                        List<String> temp = deviceIdsMap.get(uid);
                        if (temp == null) {
                            temp = new ArrayList<>();
                        }
                        temp.add(deviceId);
                        deviceIdsMap.put(uid, temp);
                        continue;
                    }
                }
                queryDeviceIds.add(deviceId);
            }

            // Rows arrive newest first, so the containsKey checks below keep only the first,
            // newest status for each id.
            String sql = String.format("SELECT * FROM deviceStatus WHERE deviceId in (%s) order by updateTime desc", QuotedJoiner.joinQuoted(queryDeviceIds));
            synchronized (AppDatabaseHelper.transactionLock) {
                try {
                    cursor = getDatabase().rawQuery(sql, null);
                    while (moveToNext(cursor)) {
                        final DeviceStatus status = cursorToStatus(cursor);
                        if (status != null) {
                            final String deviceId = status.getDeviceId();
                            final String uid = status.getUid();
                            if (gatewayDeviceIds.containsKey(uid)) {
                                final String gatewayDeviceId = gatewayDeviceIds.get(uid);
                                // The row of a uid's type-30 or type-67 device is put under each
                                // of that uid's listed devices not yet mapped, so they all hold
                                // the same DeviceStatus object.
                                if (!TextUtils.isEmpty(gatewayDeviceId) && StringUtil.isSame(deviceId, gatewayDeviceId)) {
                                    final List<String> subDeviceIds = deviceIdsMap.get(uid);
                                    if (CollectionUtil.isNotEmpty(subDeviceIds)) {
                                        for (String subDeviceId : subDeviceIds) {
                                            // The first gateway row is the newest.
                                            if (!deviceStatuses.containsKey(subDeviceId)) {
                                                deviceStatuses.put(subDeviceId, status);
                                            }
                                        }
                                    }
                                }
                            }
                            // A row is also stored under its own deviceId when that id was
                            // requested, which covers the type-30 and type-67 devices and any
                            // device without such a device.
                            if (deviceIds.contains(deviceId) && !deviceStatuses.containsKey(deviceId)) {
                                deviceStatuses.put(deviceId, status);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                } finally {
                    closeCursor(cursor);
                }
            }
            PermissionFlagUtil.stop("getDeviceStatuses()");
        }
        return deviceStatuses;
    }

    public void save(DeviceStatus status) {
        super.saveData(status);
    }

    /**
     * Adds the status columns to the shared columns from toBaseValues; cursorToStatus reads the
     * same names back.
     */
    public ContentValues toContentValues(DeviceStatus status) {
        ContentValues value = toBaseValues(status);
        value.put("statusId", status.getStatusId());
        value.put("deviceId", status.getDeviceId());
        value.put("value1", status.getValue1());
        value.put("value2", status.getValue2());
        value.put("value3", status.getValue3());
        value.put("value4", status.getValue4());
        value.put("online", status.getOnline());
        value.put("alarmType", status.getAlarmType());
        return value;
    }

    public DeviceStatus cursorToStatus(Cursor cursor) {
        DeviceStatus status = new DeviceStatus();

        // The cursor must include every column named here; findByExtAddr passes a joined cursor,
        // so these names must also resolve in that join.
        status.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
        status.setStatusId(cursor.getString(cursor.getColumnIndex("statusId")));
        status.setValue1(cursor.getInt(cursor.getColumnIndex("value1")));
        status.setValue2(cursor.getInt(cursor.getColumnIndex("value2")));
        status.setValue3(cursor.getInt(cursor.getColumnIndex("value3")));
        status.setValue4(cursor.getInt(cursor.getColumnIndex("value4")));
        status.setOnline(cursor.getInt(cursor.getColumnIndex("online")));
        status.setAlarmType(cursor.getInt(cursor.getColumnIndex("alarmType")));

        readBaseFields(cursor, status);
        return status;
    }
}
