/*
 * Reads and writes rows of the "device" table through BaseDao, served by a single eagerly created
 * instance. Most list queries go through the overridden queryDevices, which joins userGatewayBind
 * on uid, keeps the first row per deviceId and then runs the list through refreshCache. Many
 * callers then apply filterDevices, which drops devices that DeviceCapabilities.canUseDevice
 * rejects. saveDevice compares updateTime with the stored row so that an older incoming record
 * does not overwrite a newer one. The delete methods remove device rows and set delFlag to 1 on
 * rows in deviceStatus, timing, sceneBind, frequentlyMode and remoteBind. Hand-written raw SQL
 * reads run while holding AppDatabaseHelper.transactionLock.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.filter.FilterChain;
import com.zenlavex.homemate.filter.rule.DefaultDeviceFilter;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.AppFeatureUtil;
import com.zenlavex.homemate.util.BindDeviceUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceFeatureUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.ObjectUtils;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Callers reach this DAO through getInstance, because the constructor is private. The constructor
 * binds BaseDao to the "device" table.
 */
public class DeviceDao extends BaseDao {

    /**
     * Created when the class loads, so tableName and the filter chain are set before any caller
     * can use getInstance.
     */
    private static DeviceDao instance = new DeviceDao();
    /**
     * Filter chain that every refreshed result list passes through. It is built by initCache, both
     * in the constructor and again on demand, so it is non-null whenever refreshCache uses it.
     */
    private FilterChain<Device> deviceCache;

    /**
     * BaseDao's generic readers call this hook, so every row they read becomes a Device built by
     * parseDevice.
     */
    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return parseDevice(cursor);
    }

    /**
     * A BaseBo that is not a Device fails here with a ClassCastException, before saveDevice's
     * timestamp checks run.
     */
    @Override
    public void saveBo(BaseBo baseBo) {
        saveDevice((Device) baseBo);
    }

    /**
     * BaseDao gets the full column set, the same set that updateDevice writes.
     */
    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValuesFull((Device) baseBo);
    }

    private DeviceDao() {
        tableName = "device";
        initCache();
    }

    public static DeviceDao getInstance() {
        return instance;
    }

    /**
     * 保存设备信息
     *
     * @param device 设备
     */
    public void saveDevice(Device device) {
        // The stored row with the same deviceId, or null for a new device. Each branch below
        // compares against it.
        Device oldDevice = getDeviceById(device.getDeviceId());
        // A delFlag of 0 marks a live record. The other branch handles records whose delFlag is
        // non-zero.
        if (device.getDelFlag() == 0) {
            // Each live device saved here is stamped with the user who last logged in, whatever
            // userName it arrived with.
            device.setUserName(UserPrefs.getLastLoginUserName(context));
            // Only for devices that pass isType107Device: if the local row is strictly newer, the
            // incoming copy is dropped. Example: local updateTime 2000 and incoming 1500 returns
            // without writing. Equal times fall through and are written.
            if (DeviceCapabilities.isType107Device(oldDevice)
                    && oldDevice.getUpdateTime() > device.getUpdateTime()) {// 本地设备更新时间大于服务器的更新时间。
                DebugLog.getCommAlt().debug("old:" + oldDevice);
                DebugLog.getCommAlt().debug("new:" + device);
                DebugLog.getDeviceLog().warn("本地设备更新时间大于要修改的新设备时间，不处理");
                return;
            }
            // A sequence of 0 counts as "not supplied". Example: old sequence 4 and incoming 0
            // means 4 is written. A new device, with no old row, keeps 0.
            if (oldDevice != null && device.getSequence() == 0) {
                // 没有sequence时沿用本地设备的sequence
                device.setSequence(oldDevice.getSequence());
            }
        } else if (oldDevice != null) {
            // For a record with a non-zero delFlag, a strictly older timestamp is discarded. Equal
            // timestamps are only logged and still written, so the write of a repeated record goes
            // ahead.
            if (oldDevice.getUpdateTime() > device.getUpdateTime()) {
                DebugLog.getCommAlt().debug("old:" + oldDevice);
                DebugLog.getCommAlt().debug("new:" + device);
                DebugLog.getCommAlt().warn("本地记录更新时间大于返回的更新时间");
                return;
            } else if (oldDevice.getUpdateTime() == device.getUpdateTime()) {
                DebugLog.getCommAlt().warn("本地记录更新时间等于返回的更新时间");
            }
        }
        DebugLog.getCommAlt().debug(device);
        // The row is written through BaseDao's insert-or-update, after the sequence and userName
        // adjustments above.
        super.insertOrUpdate(device);
    }

    @Override
    public List<Device> queryDevices(String table, String columnOne, String columnTwo,
                                     String whereClause, String[] selectArgs) {
        // Joins the table named by table on the two given columns through BaseDao, then
        // deduplicates by deviceId, keeping the first row and the row order. Example: rows A, B,
        // A, C give [A, B, C].
        List<Device> devicesList = new ArrayList<Device>();
        List<Device> devices = super.queryDevices(table, columnOne, columnTwo, whereClause, selectArgs);
        if (CollectionUtil.isNotEmpty(devices)) {
            // A HashSet makes each duplicate check constant time. A null deviceId is kept once,
            // like any other value.
            Set<String> deviceIdSet = new HashSet<>();
            String deviceId;
            for (Device device : devices) {
                deviceId = device.getDeviceId();
                if (!deviceIdSet.contains(deviceId)) {
                    deviceIdSet.add(deviceId);
                    devicesList.add(device);
                }
            }
        }
        // The deduplicated list is what goes through the filter chain and back to the caller.
        refreshCache(devicesList);
        return devicesList;
    }

    /**
     * 查询指定房间的设备个数
     *
     * @param familyId
     * @param roomIds  房间id列表
     * @return
     */
    public int countDevices(String familyId, String roomIds) {
        List<Device> filterDevices = new ArrayList<Device>();
        // roomIds is pasted into the SQL text as-is, so it must already be a valid comma-separated
        // IN list. Only familyId is bound as a parameter.
        String whereClause = String.format("%s = ? AND %s IN (%s)", "familyId", "roomId", roomIds);
        List<Device> devices = queryDevices("userGatewayBind", "uid", "uid", whereClause, new String[]{familyId});
        List<String> uids = new ArrayList<>();
        // A device is counted only if canUseDevice(device, false) accepts it, its deviceId has not
        // been counted yet and its deviceType is not -1.
        for (Device device : devices) {
            if (DeviceCapabilities.canUseDevice(device, false)) {
                String deviceId = device.getDeviceId();
                if (!uids.contains(deviceId)) {
                    if (device.getDeviceType() != -1) {
                        filterDevices.add(device);
                        uids.add(deviceId);
                    }
                }
            }
        }
        return filterDevices.size();
    }

    /**
     * 根据传的逻辑设备类型去查找设备
     *
     * @param familyId   familyId
     * @param roomId     roomId
     * @param deviceType 逻辑设备类型
     * @return
     */
    public List<Device> queryDevicesByType(String familyId, String roomId, int deviceType) {
        // Both values stay empty or null unless one of the two cases below sets them.
        String orderBy = "";
        String deviceTypes = null;
        // Only logical types 1 and 3 are mapped. Any other value leaves deviceTypes null, and
        // queryDevicesWhere then treats an empty type list as "no type filter", so every device in
        // the room comes back.
        switch (deviceType) {
            case 1:
                deviceTypes = DeviceTypeUtil.getLightDeviceTypes();
                orderBy = DeviceTypeUtil.getExtraCondition();
                break;
            case 3:
                // A fixed type list for case 3, sorted by deviceType. The order-by text travels as
                // the advancedWhere part of the clause.
                deviceTypes = "0,1,2,3,5,8,9,10,14,19,21,26,29,33,34,36,37,38,39,42,43,46,47,48,49,52,56,109";
                orderBy = String.format("order by %s", "deviceType");
                break;
            default:
                break;
        }
        // Passes false for deleteDuplicate, which only becomes canUseDevice's second argument.
        // Duplicate deviceIds are removed either way.
        return queryDevicesWhere(familyId, roomId, deviceTypes, orderBy, false);
    }

    /**
     * 获取指定房间下的所有设备
     *
     * @param familyId familyId
     * @param roomIds  roomIds
     * @return List<Device>
     */
    public List<Device> queryDevicesByRoom(String familyId, String roomIds) {
        String[] selectionArgs = new String[]{familyId};
        // A null roomIds means the whole family: no room condition, and familyId is the only
        // argument.
        if (roomIds == null) {
            String whereClause = String.format("%s = ?", "familyId");
            return queryDevices("userGatewayBind", "uid", "uid", whereClause, selectionArgs);
        }
        String joinRoomIds;
        // A non-empty room that is not the family's default room is bound as a second "?". An
        // empty string or a default room puts ObjectUtils' default room id list straight into the
        // IN clause instead.
        if (!TextUtils.isEmpty(roomIds) && !ObjectUtils.isDefaultRoom(roomIds, familyId)) {
            joinRoomIds = "?";
            selectionArgs = new String[]{familyId, roomIds};
        } else {
            joinRoomIds = ObjectUtils.getDefaultRoomIds(familyId);
        }
        String whereClause = String.format("%s = ? AND %s IN (%s)", "familyId", "roomId", joinRoomIds);
        return queryDevices("userGatewayBind", "uid", "uid", whereClause, selectionArgs);
    }


    /**
     * 查询房间下可控制的设备
     *
     * @param familyId
     * @param roomId   房间id
     * @return
     */
    public List<Device> queryControllableDevices(String familyId, String roomId) {
        // Both type lists come from DeviceTypeUtil codes 11 and 14 as comma-separated text pasted
        // into the SQL.
        String deviceTypes = DeviceTypeUtil.getDeviceTypes(11);
        String subDeviceTypes = DeviceTypeUtil.getDeviceTypes(14);
        String orderBy = String.format("order by %s asc, %s asc, %s asc", "deviceType", "model", "createTime");
        // Empty or default room ids search the family's default room list instead of one bound
        // roomId.
        boolean useDefaultRoom = TextUtils.isEmpty(roomId) || ObjectUtils.isDefaultRoom(roomId, familyId);
        // Matches rows whose deviceType is in the main list, or whose deviceType is 93 and whose
        // subDeviceType is in the sub list. The order-by is appended to the end of the where text,
        // so BaseDao must run the where clause as the tail of the statement.
        String whereClause = String.format("%s = ? AND %s IN (%s) AND (%s IN (%s) OR (%s = %s and %s IN (%s))) %s", "familyId", "roomId",
                useDefaultRoom ? ObjectUtils.getDefaultRoomIds(familyId) : "?",
                "deviceType", deviceTypes, "deviceType", 93, "subDeviceType", subDeviceTypes, orderBy);
        // The argument count must match the placeholders: a single "?" when the default room list
        // is pasted in, and two when roomId is bound.
        String[] selectionArgs = useDefaultRoom ? new String[]{familyId} : new String[]{familyId, roomId};
        List<Device> deviceList = queryDevices("userGatewayBind", "uid", "uid", whereClause, selectionArgs);
        // Passing true only changes the second argument handed to canUseDevice. Duplicate
        // deviceIds are dropped either way.
        return filterDevices(deviceList, true);
    }

    /**
     * 查找指定房间下的设备（包含子设备类型匹配的设备）
     *
     * @param familyId 家庭id
     * @param roomId   房间id
     * @return ArrayList<Device>
     */
    public ArrayList<Device> queryDevicesWithSubTypes(String familyId, String roomId) {
        // Same query shape as queryControllableDevices, but it draws its type lists from
        // DeviceTypeUtil codes 10 and 21.
        String deviceTypes = DeviceTypeUtil.getDeviceTypes(10);
        String subDeviceTypes = DeviceTypeUtil.getDeviceTypes(21);
        String orderBy = String.format("order by %s asc, %s asc, %s asc", "deviceType", "model", "createTime");
        boolean useDefaultRoom = TextUtils.isEmpty(roomId) || ObjectUtils.isDefaultRoom(roomId, familyId);
        String whereClause = String.format("%s = ? AND %s IN (%s) AND (%s IN (%s) OR (%s = %s and %s IN (%s))) %s", "familyId", "roomId",
                useDefaultRoom ? ObjectUtils.getDefaultRoomIds(familyId) : "?",
                "deviceType", deviceTypes, "deviceType", 93, "subDeviceType", subDeviceTypes, orderBy);
        String[] selectionArgs = useDefaultRoom ? new String[]{familyId} : new String[]{familyId, roomId};
        List<Device> deviceList = queryDevices("userGatewayBind", "uid", "uid", whereClause, selectionArgs);
        return filterDevices(deviceList, true);
    }

    /**
     * 根据设备Id找到设备的并返回设备对象
     *
     * @param familyId 当前家庭Id
     * @param deviceId 设备Id
     * @return 设备对象
     */
    public Device queryDeviceByFamily(String familyId, String deviceId) {
        // Matches one deviceId within one family, through the userGatewayBind join.
        String whereClause = String.format("%s = ? AND %s = ? ",
                "familyId", "deviceId");
        String[] whereArgs = new String[]{familyId, deviceId};

        List<Device> deviceList = queryDevices("userGatewayBind", "uid",
                "uid", whereClause, whereArgs);
        refreshCache(deviceList);

        List<Device> renewDeviceList = filterDevices(deviceList, true);
        // Returns the first device that survives filtering, or null when there is no row or
        // filterDevices rejects it.
        return (renewDeviceList == null || renewDeviceList.size() == 0) ? null
                : renewDeviceList.get(0);
    }

    /**
     * 查询家庭下符合类型条件的设备
     *
     * @param familyId 当前家庭Id
     * @return 设备列表
     */
    public List<Device> queryDevicesForFamily(String familyId) {
        // The same type and subtype rule as queryControllableDevices, with no room condition, so
        // it covers every room in the family.
        String deviceTypes = DeviceTypeUtil.getDeviceTypes(11);
        String subDeviceTypes = DeviceTypeUtil.getDeviceTypes(14);
        String orderBy = String.format("order by %s asc, %s asc, %s asc", "deviceType", "model", "createTime");

        String whereClause = String.format("%s = ? AND (%s IN (%s) OR (%s = %s and %s IN (%s))) %s",
                "familyId", "deviceType", deviceTypes, "deviceType",
                93,
                "subDeviceType", subDeviceTypes, orderBy);

        List<Device> devices = queryDevices("userGatewayBind",
                "uid", "uid",
                whereClause, new String[]{familyId});
        return filterDevices(devices, true);
    }

    /**
     * 查找家庭下的所有设备sql
     *
     * @param familyId      familyId
     * @param roomId        roomId
     * @param deviceTypes   eg:设备类型的组合（"0,1,2"）
     * @param advancedWhere 排序或者条件
     * @return ArrayList<Device>
     */
    public List<Device> queryDevicesWhere(String familyId, String roomId, String deviceTypes,
                                          String advancedWhere, boolean deleteDuplicate) {
        String roomIds;
        // A real, non-default room is bound as a parameter. Any other value, including null or
        // empty, expands to the family's default room ids.
        boolean bindRoomId = !TextUtils.isEmpty(roomId) && !ObjectUtils.isDefaultRoom(roomId, familyId);
        if (bindRoomId) {
            roomIds = "?";
        } else {
            roomIds = ObjectUtils.getDefaultRoomIds(familyId);
        }

        String tableName = this.tableName;
        // The default clause filters by family, room and type, and appends advancedWhere, which
        // may hold an ORDER BY.
        String whereClause = String.format("%s = ? AND %s IN (%s) AND %s IN (%s) %s",
                "familyId", "roomId", roomIds, "deviceType", deviceTypes, advancedWhere);
        // The clause is picked case by case. With no types and roomId "allRoom" it filters by
        // family only. With no types and any other room it filters by family and room. With types
        // and "allRoom" it filters by family and type. Otherwise the full clause stands.
        if (TextUtils.isEmpty(deviceTypes)) {
            whereClause = "allRoom".equals(roomId) ? String.format("%s = ? %s", "familyId", advancedWhere) : String.format("%s = ? AND %s IN (%s) %s", "familyId", "roomId", roomIds, advancedWhere);
        } else if ("allRoom".equals(roomId)) {
            whereClause = String.format("%s = ? AND %s IN (%s) %s", "familyId", "deviceType", deviceTypes, advancedWhere);
        }
        // With "allRoom" the chosen clause has a single placeholder, so only familyId is bound,
        // even when bindRoomId is true.
        String[] selectionArgs = bindRoomId && !"allRoom".equals(roomId)
                ? new String[]{familyId, roomId} : new String[]{familyId};
        List<Device> devices = queryDevices("userGatewayBind", "uid", "uid", whereClause, selectionArgs);
        // Because deleteDuplicate goes straight on to canUseDevice, callers choose how strictly
        // devices are judged usable.
        return filterDevices(devices, deleteDuplicate);
    }

    /**
     * 查询房间内指定uid的设备
     */
    public List<Device> queryDevicesByUid(String familyId, String roomId, String uid, String advancedWhere, boolean deleteDuplicate) {
        // roomIds and selectionArgs are set together so that the placeholders and the bound values
        // stay in step: three arguments for a bound room, two for the default room list.
        String roomIds;
        String[] selectionArgs;
        if (!TextUtils.isEmpty(roomId) && !ObjectUtils.isDefaultRoom(roomId, familyId)) {
            roomIds = "?";
            selectionArgs = new String[]{familyId, roomId, uid};
        } else {
            roomIds = ObjectUtils.getDefaultRoomIds(familyId);
            selectionArgs = new String[]{familyId, uid};
        }
        // The uid column is qualified with userGatewayBind because the joined tables both carry a
        // uid column.
        String whereClause = String.format("%s = ? AND %s IN (%s) AND %s.%s = ? %s",
                "familyId", "roomId", roomIds, "userGatewayBind", "uid", advancedWhere);
        return filterDevices(queryDevices("userGatewayBind", "uid", "uid", whereClause, selectionArgs), deleteDuplicate);
    }



    /**
     * 过滤设备，见 {@link DeviceCapabilities#canUseDevice(Device, boolean)}，并去掉重复的deviceId
     *
     * @param devices         需要过滤的设备
     * @param deleteDuplicate 是否删除重复设备
     * @return 设备
     */
    private ArrayList<Device> filterDevices(List<Device> devices, boolean deleteDuplicate) {
        // Keeps devices accepted by canUseDevice, the first for each deviceId, in input order. The
        // id check scans a list, so its cost grows with the square of the input size.
        ArrayList<Device> filterDevices = new ArrayList<Device>();
        List<String> hasDeviceIds = new ArrayList<String>();
        for (Device device : devices) {
            if (DeviceCapabilities.canUseDevice(device, deleteDuplicate)) {
                if (!hasDeviceIds.contains(device.getDeviceId())) {
                    filterDevices.add(device);
                    hasDeviceIds.add(device.getDeviceId());
                }
            }
        }
        return filterDevices;
    }


    /**
     * 查询wifi设备，可指定设备类型
     *
     * @param familyId
     * @return
     */
    public List<Device> queryDevicesFromWifi(String familyId, int... deviceTypes) {
        List<Device> devices = new ArrayList<Device>();
        // Devices are gathered per uid returned by FamilyManager.getCurrentDisconnectedUids.
        // familyId is only logged and does not filter the query.
        List<String> deviceUids = FamilyManager.getCurrentDisconnectedUids();
        DebugLog.getComm().debug("wifiDevices:" + deviceUids + ",familyId:" + familyId);
        if (!deviceUids.isEmpty()) {
            for (String uid : deviceUids) {
                String selection;
                String[] selectionArgs;
                if (deviceTypes != null && deviceTypes.length > 0) {
                    // Only the first vararg is used. Example: calling with types 5 and 7 queries
                    // type 5 only.
                    int deviceType = deviceTypes[0];
                    selection = String.format("%s=? and %s= ? order by %s asc",
                            "uid", "deviceType", "createTime");
                    selectionArgs = new String[]{uid, "" + deviceType};
                } else {
                    selection = String.format("%s=? order by %s asc",
                            "uid", "createTime");
                    selectionArgs = new String[]{uid};
                }
                // Reads the device table directly, without the userGatewayBind join or the dedupe
                // step in queryDevices, so the results are not deduplicated.
                List<Device> wifiDevice = super.queryList(selection, selectionArgs);
                devices.addAll(wifiDevice);
            }
        }
        // Results from every uid go through the filter chain together, once at the end.
        refreshCache(devices);
        return devices;
    }

    /**
     * 查询家庭下的有效wifi设备，根据deviceDesc表里的wifiFlag过滤
     *
     * @param familyId
     * @return
     */
    public List<Device> queryValidDevices(String familyId) {
        // Joins device to userGatewayBind for the family. Both rows need delFlag 0 and the type
        // must be in DeviceTypeUtil.getWifiDeviceTypes.
        String selectSql = String.format("select * from device,userGatewayBind where userGatewayBind.familyId = ? and userGatewayBind.uid = device.uid and device.deviceType in(%s) and device.delFlag = %d and userGatewayBind.delFlag = %d",
                DeviceTypeUtil.getWifiDeviceTypes(), 0, 0);
        String[] selectionArgs = new String[]{familyId};
        DebugLog.getSqlLog().info(selectSql);
        List<Device> devices = new ArrayList<>();
        List<Device> ds = queryBySql(selectSql, selectionArgs);
        // A new DeviceDescDao is made on each call. Only devices whose model has a wifi flag of 1
        // in it are kept.
        DeviceDescDao deviceDescDao = new DeviceDescDao();
        for (Device device : ds) {
            if (deviceDescDao.getWifiFlag(device.getModel()) == 1) {
                devices.add(device);
            }
        }
        refreshCache(devices);
        return devices;
    }

    /**
     * 查询当前uid下的所有设备，根据updateTime倒序排序
     *
     * @param uid
     * @return
     */
    public List<Device> queryDevicesOrderedByUpdate(String uid) {
        // Reads the device table directly, so there is no family join and no deviceId dedupe.
        // Newest updateTime comes first.
        String selection = String.format("%s= ? order by %s desc",
                "uid", "updateTime");
        String[] selectionArgs = new String[]{uid};
        List<Device> devices = super.queryList(selection, selectionArgs);
        refreshCache(devices);
        return devices;
    }

    /**
     * 根据设备型号统计家庭下的设备
     *
     * @param familyId
     * @param model    设备型号
     * @return
     */
    public int countDevicesByModel(String familyId, String model) {
        String whereClause = String.format("%s = ? AND %s = ? ", "familyId", "model");
        String[] whereArgs = new String[]{familyId, model};
        List<Device> devices = queryDevices("userGatewayBind",
                "uid", "uid", whereClause, whereArgs);
        // Counts rows left after the join and the deviceId dedupe in queryDevices. No canUseDevice
        // filtering is applied.
        return CollectionUtil.isEmpty(devices) ? 0 : devices.size();
    }


    /**
     * 查询当前uid下的所有设备,根据deviceType升序
     *
     * @param uid
     * @return
     */
    public List<Device> queryDevicesByUidSorted(String uid) {
        // Same direct read as queryDevicesOrderedByUpdate, sorted by deviceType in ascending order
        // instead.
        String selection = String.format("%s= ? order by %s ASC",
                "uid", "deviceType");
        String[] selectionArgs = new String[]{uid};
        List<Device> devices = super.queryList(selection, selectionArgs);
        refreshCache(devices);
        return devices;
    }


    /**
     * 过滤新设备：去掉hub下的系统设备和不可用的设备
     *
     * @param uid
     * @return
     */
    public List<Device> filterNewDevices(String uid, List<Device> usdpDevices) {
        List<Device> filterDevices = new ArrayList<Device>();
        // A null or empty input skips all work and returns an empty list.
        if (CollectionUtil.isNotEmpty(usdpDevices)) {
            // Collects the extAddr of every deviceType 11 row under uid. An incoming device is
            // dropped only when it shares one of these addresses and its type passes
            // isSystemDeviceType.
            List<Device> hubDevices = super.queryList(String.format("%s= ? and %s = ?", "uid", "deviceType"),
                    new String[]{uid, "11"});
            Set<String> hubExtAddrs = new HashSet<>();
            if (CollectionUtil.isNotEmpty(hubDevices)) {
                for (Device hub : hubDevices) {
                    hubExtAddrs.add(hub.getExtAddr());
                }
            }
            for (Device device : usdpDevices) {
                //先过滤系统设备，再过滤不可用的设备
                if ((hubExtAddrs.contains(device.getExtAddr()) && DeviceTypeUtil.isSystemDeviceType(device.getDeviceType()))) {
                    continue;
                }
                // Devices that get past the system-type check still need canUseDevice(device,
                // false).
                if (DeviceCapabilities.canUseDevice(device, false)) {
                    filterDevices.add(device);
                }
            }
            hubExtAddrs.clear();
            // The caller's list is emptied in place, so callers must not use usdpDevices after
            // this call. Only the returned list holds the kept devices.
            usdpDevices.clear();
        }
        refreshCache(usdpDevices);
        return filterDevices;
    }

    /**
     * 根据uid查找设备，可指定deviceType
     *
     * @param uid
     * @return
     */
    public Device queryDeviceByType(String uid, int... deviceTypes) {
        // Without types this returns a device under uid. With types it also requires the first
        // type and appDeviceId "65533". Extra types are ignored.
        String selection = String.format("%s= ? ", "uid");
        String[] selectionArgs = new String[]{uid};
        if (deviceTypes != null && deviceTypes.length > 0) {
            int deviceType = deviceTypes[0];
            selection = String.format("%s= ? and %s = ? and %s = ?", "uid", "deviceType", "appDeviceId");
            selectionArgs = new String[]{uid, "" + deviceType, "65533"};
        }
        return querySingle(selection, selectionArgs);
    }

    /**
     * 查找家庭下该deviceTypes的所有设备
     *
     * @param familyId
     * @param deviceTypes
     * @return
     */
    public List<Device> queryDevicesByIds(String familyId, int... deviceTypes) {
        List<Device> list = new ArrayList<>();
        // A null or empty varargs array returns an empty list without a query or a cache refresh.
        if (deviceTypes != null && deviceTypes.length > 0) {
            int length = deviceTypes.length;
            StringBuffer sbDeviceTypes = new StringBuffer();
            // Joins the ints into a comma list for the IN clause. Example: {1, 2, 3} gives
            // "1,2,3".
            for (int i = 0; i < length; i++) {
                if (i == length - 1) {
                    sbDeviceTypes.append(deviceTypes[i]);
                } else {
                    sbDeviceTypes.append(deviceTypes[i] + ",");
                }
            }
            // DeviceTypeUtil's extra condition is appended after the type filter, so it must start
            // with its own connecting keyword or ORDER BY.
            String whereClause = DeviceTypeUtil.getExtraCondition();
            List<Device> deviceList;
            deviceList = queryDevicesInRooms(familyId, sbDeviceTypes.toString(), whereClause);
            for (Device device : deviceList) {
                // This contains check relies on Device.equals. Whatever it treats as equal is kept
                // once.
                if (!list.contains(device)) {
                    list.add(device);
                }
            }
            refreshCache(list);
        }
        return list;
    }

    /**
     * 跟queryDevicesByIds方法相比，不去重也不刷新缓存
     *
     * @param familyId
     * @param deviceTypes
     * @return
     */
    public List<Device> queryDevicesByIdsUnfiltered(String familyId, int... deviceTypes) {
        // Builds the same IN list as queryDevicesByIds but returns the rows as they come, with no
        // equality check and no extra cache refresh.
        List<Device> deviceList = new ArrayList<>();
        if (deviceTypes != null && deviceTypes.length > 0) {
            int length = deviceTypes.length;
            StringBuffer sbDeviceTypes = new StringBuffer();
            for (int i = 0; i < length; i++) {
                if (i == length - 1) {
                    sbDeviceTypes.append(deviceTypes[i]);
                } else {
                    sbDeviceTypes.append(deviceTypes[i] + ",");
                }
            }
            String whereClause = DeviceTypeUtil.getExtraCondition();
            deviceList = queryDevicesInRooms(familyId, sbDeviceTypes.toString(), whereClause);
        }
        return deviceList;
    }

    /**
     * @param familyId
     * @param sortRooms   是否过滤低版本主机的设备
     * @param deviceTypes
     * @return 家庭下指定类型的设备
     */
    public List<Device> queryDevicesWithFilter(String familyId, boolean sortRooms, int... deviceTypes) {
        // Despite its name, sortRooms only controls whether devices under low-version host uids
        // are removed. The order is untouched.
        List<Device> list = queryDevicesByIds(familyId, deviceTypes);
        if (sortRooms) {
            // 过滤低版本主机的设备
            removeLowVersionHosts(BindDeviceUtil.getLowVersionHostUids(), list);
        }
        return list;
    }

    /**
     * 在家庭内查找指定类型的设备
     *
     * @param familyId
     * @param deviceTypes 指定类型
     * @param whereClause
     * @return
     */
    public List<Device> queryDevicesInRooms(String familyId, String deviceTypes, String whereClause) {
        List<Device> devices = new ArrayList<>();
        // An empty familyId or type list gives an empty list and no query. Columns are qualified
        // because both joined tables are in scope.
        if (!TextUtils.isEmpty(familyId) && !TextUtils.isEmpty(deviceTypes)) {
            String where = String.format("%s.%s = ? AND %s.%s IN (%s) ",
                    "userGatewayBind", "familyId", tableName,
                    "deviceType", deviceTypes);
            //追加排序或过滤条件
            devices = queryDevices("userGatewayBind", "uid",
                    "uid", !TextUtils.isEmpty(whereClause) ? where + whereClause : where,
                    new String[]{familyId});
        }
        return devices;
    }

    /**
     * 与queryDevicesInRooms方法不同的地方，
     * 1.查询时不去表连接了,而是根据传进来的uid.
     * 2.没有familyId、roomId过滤条件。
     */
    public List<Device> queryDevicesByUidsAndTypes(String uids, String deviceTypes, String where) {
        List<Device> deviceList = new ArrayList<>();
        // uids and deviceTypes are pasted into the SQL text and no arguments are bound, so both
        // must already be valid IN-list text.
        if (!TextUtils.isEmpty(uids) && !TextUtils.isEmpty(deviceTypes)) {
            // Because no values are bound, the uid values inside uids must already be written as
            // SQL literals.
            String whereClause = String.format("%s in (%s) and %s in (%s) ", "uid",
                    uids, "deviceType", deviceTypes);
            if (!TextUtils.isEmpty(where)) {
                whereClause += where;
            }
            deviceList = super.queryList(whereClause, null);
            refreshCache(deviceList);
        }
        return deviceList;
    }

    /**
     * 查询该设备所在uid下指定类型的设备
     *
     * @param device
     * @param deviceType
     * @return
     */
    public List<Device> queryDevicesOfType(Device device, int deviceType) {
        // Looks up rows that share the given device's uid and have the requested deviceType, plus
        // DeviceTypeUtil's extra condition.
        String selection = String.format("%s= ? and %s= ? %s", "uid", "deviceType",
                DeviceTypeUtil.getExtraCondition());
        String[] selectionArgs = new String[]{device.getUid(), "" + deviceType};
        List<Device> devices = super.queryList(selection, selectionArgs);
        refreshCache(devices);
        return devices;
    }

    /**
     * 统计家庭下需要提醒的设备个数，已有相应推送消息时不统计
     *
     * @param familyId
     * @return
     */
    public int countAlarmDevices(String familyId) {
        // Stays 0 when the device check feature is off, when the query fails, or when the family
        // already has a matching message.
        int count = 0;
        if (AppFeatureUtil.isDeviceCheckEnabled()) {
            // Counts live messagePush rows of type 11 with isPush 1 for the family. Any match
            // short-circuits the device count below.
            String messageSql = String.format(new StringBuffer()
                    .append("select count(*) from messagePush where familyId = ? and delFlag = %s and isPush = %s and type = %s order by %s desc")
                    .toString(), 0, 1, 11, "updateTime");
            StringBuffer buffer = new StringBuffer();
            // Counts live devices in the family whose deviceStatus.value1 is 0. It leaves out
            // devices of the bound model (other than type 19) and devices already named as taskId
            // in a live messagePush row with isPush 1 and type 12.
            buffer.append("select count(*) ").append("from userGatewayBind,device,deviceStatus ")
                    .append("where userGatewayBind.familyId = ? ").append("and userGatewayBind.delFlag = %s ")
                    .append("and device.delFlag = %s ").append("and deviceStatus.delFlag = %s ")
                    .append("and userGatewayBind.uid = device.uid ")
                    .append("and device.deviceId = deviceStatus.deviceId ").append("and device.deviceType in (%s) ")
                    .append("and deviceStatus.value1 = %s ")
                    .append("and device.deviceId not in (select device.deviceId from userGatewayBind,device where userGatewayBind.familyId = ? and userGatewayBind.uid = device.uid and device.model = ? and device.delFlag = %s and userGatewayBind.delFlag = %s and device.deviceType != %s) ")
                    .append("and device.deviceId not in (select messagePush.taskId from messagePush where messagePush.familyId = ? and messagePush.isPush = %s and messagePush.type = %s and messagePush.delFlag = %s)");
            // The eleven format values fill the %s slots in order: three delFlags of 0, the main
            // type list, value1 0, two delFlags of 0, type 19, isPush 1, type 12 and delFlag 0.
            String selectSql = String.format(buffer.toString(), 0, 0, 0,
                    DeviceTypeUtil.getMainDeviceTypes(), 0, 0, 0, 19, 1, 12, 0);
            DebugLog.getCommAlt().debug("selectSql:" + selectSql);
            // Both reads run under the shared transaction lock, inside the beginQuery/endQuery
            // bracket. endQuery runs in finally, so the bracket closes even when a query throws.
            synchronized (AppDatabaseHelper.transactionLock) {
                Cursor messageCursor = null;
                Cursor deviceCursor = null;
                try {
                    beginQuery();
                    messageCursor = getDb().rawQuery(messageSql, new String[]{familyId});
                    boolean hasMessage = moveToFirst(messageCursor) && messageCursor.getInt(0) > 0;
                    if (!hasMessage) {
                        deviceCursor = getDb().rawQuery(selectSql,
                                new String[]{familyId, familyId, "e1b7b3a1a82b4beda41481a3943d941d", familyId});
                        if (moveToFirst(deviceCursor)) {
                            count = deviceCursor.getInt(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                } finally {
                    closeCursor(messageCursor);
                    closeCursor(deviceCursor);
                    endQuery();
                }
            }
        }
        return count;
    }

    /**
     * 家庭下是否没有设备
     *
     * @param familyId
     * @return 没有设备时返回true
     */
    public boolean hasNoDevices(String familyId) {
        // Defaults to true, so an empty familyId reports "no devices" without querying.
        boolean noDevice = true;
        if (!StringUtil.isEmpty(familyId)) {
            List<Device> devices = super.queryBySql("select * from " + tableName
                            + " inner join userGatewayBind on device.uid = userGatewayBind.uid where userGatewayBind.familyId = ? and userGatewayBind.delFlag = 0 and device.delFlag = 0",
                    new String[]{familyId});
            refreshCache(devices);
            // Any joined row counts, where both the device and the userGatewayBind rows have
            // delFlag 0.
            noDevice = devices == null || devices.size() <= 0;
        }
        return noDevice;
    }

    public List<Device> queryDevicesByExtAddr(String uid, String extAddr, boolean... orderBy) {
        // An empty extAddr returns an empty list without querying.
        if (TextUtils.isEmpty(extAddr))
            return new ArrayList<Device>();
        String whereClause = String.format("%s = ? and %s = ?", "uid", "extAddr");
        String[] selectionArgs = new String[]{uid, extAddr};
        // Only the presence of a vararg matters: passing false still sorts by endpoint.
        if (orderBy != null && orderBy.length > 0) {
            whereClause = String.format("%s = ? and %s = ? order by %s asc", "uid", "extAddr", "endpoint");
        }
        List<Device> deviceList = super.queryList(whereClause, selectionArgs);
        refreshCache(deviceList);
        return deviceList;
    }

    /**
     * 查找是否有同类型设备
     *
     * @param familyId
     * @param isFilterLowWifi
     * @param deviceTypes
     * @return
     */
    public boolean hasDevicesWithRefresh(String familyId, boolean isFilterLowWifi, int... deviceTypes) {
        boolean hasDevice = false;
        // Without low-version filtering this is hasDevices. With it, devices under low-version
        // host uids are removed before the emptiness check.
        if (!isFilterLowWifi) {
            hasDevice = hasDevices(familyId, deviceTypes);
        } else if (!StringUtil.isEmpty(familyId) && deviceTypes != null) {
            List<Device> devices = queryDevicesByIdsUnfiltered(familyId, deviceTypes);
            removeLowVersionHosts(BindDeviceUtil.getLowVersionHostUids(), devices);
            if (!devices.isEmpty()) {
                hasDevice = true;
            }
        }
        return hasDevice;
    }

    public boolean hasDevices(String familyId, int... deviceTypes) {
        // A null or empty family or a null type array gives false. An empty array also gives
        // false, through the empty list from queryDevicesByIdsUnfiltered.
        if (StringUtil.isEmpty(familyId) || deviceTypes == null) {
            return false;
        }
        List<Device> devices = queryDevicesByIdsUnfiltered(familyId, deviceTypes);
        return !devices.isEmpty();
    }

    /**
     * 查询uid下除指定类型外的设备
     *
     * @param uid
     * @return
     */
    public List<Device> queryDevicesExceptType(String uid, int deviceType) {
        // Rows under uid whose deviceType differs from the given one, read directly from the
        // device table.
        String selection = String.format("%s= ? and %s != ?", "uid", "deviceType");
        String[] selectionArgs = new String[]{uid, "" + deviceType};
        List<Device> deviceList = super.queryList(selection, selectionArgs);
        refreshCache(deviceList);
        return deviceList;
    }

    public Device getDeviceByModel(String model, int deviceType, String uid) {
        // Exact match on model, type and uid, from the device table only.
        String selection = String.format("%s= ? and %s = ? and %s = ?", "model", "deviceType", "uid");
        String[] selectionArgs = new String[]{model, "" + deviceType, uid};
        return super.querySingle(selection, selectionArgs);
    }

    /**
     * 根据外端地址和端点查找设备
     *
     * @param uid
     * @param extAddr
     * @param endpoint
     * @return
     */
    public Device getDeviceByExtAddrEndpoint(String uid, String extAddr, int endpoint) {
        // An empty extAddr returns null without querying.
        if (TextUtils.isEmpty(extAddr)) {
            return null;
        }
        String selection = String.format("%s = ? and %s = ? and %s = ?", "uid", "extAddr", "endpoint");
        String[] selectionArgs = new String[]{uid, extAddr, "" + endpoint};
        return super.querySingle(selection, selectionArgs);
    }

    /**
     * 根据外端地址查找单个设备
     *
     * @param uid
     * @param extAddr
     * @param deviceType
     * @return
     */
    public Device getDeviceByExtAddrType(String uid, String extAddr, int deviceType) {
        // Unlike getDeviceByExtAddrEndpoint, there is no empty-extAddr guard here, so an empty
        // value is queried as given.
        String selection = String.format("%s= ? and %s = ? and %s = ?", "uid", "extAddr", "deviceType");
        String[] selectionArgs = new String[]{uid, extAddr, "" + deviceType};
        return super.querySingle(selection, selectionArgs);
    }

    /**
     * 根据蓝牙外端地址查找最近更新的设备
     *
     * @param blueExtAddr
     * @return
     */
    public Device getDeviceByBlueExtAddr(String blueExtAddr) {
        // Limited to deviceType 107. The newest row by updateTime comes first, so querySingle
        // yields the latest.
        String selection = String.format("%s = ? and %s = ? order by %s desc", "blueExtAddr", "deviceType", "updateTime");
        String[] selectionArgs = new String[]{blueExtAddr, "107"};
        return super.querySingle(selection, selectionArgs);
    }

    /**
     * 根据指定列的值查找最近更新的设备
     *
     * @param column 列名
     * @param value  列的值
     * @return
     */
    /**
     * The model of the newest device whose column holds this value, or null when there is none.
     */
    public String getLatestDevice(String column, String value) {
        // Delegates the lookup and keeps only the model string.
        Device device = getLatestDeviceByColumn(column, value);
        return device == null ? null : device.getModel();
    }

    public Device getLatestDeviceByColumn(String column, String value) {
        // column is formatted into the SQL text, so it must be a real column name. Only value is
        // bound.
        String selection = String.format("%s = ? order by %s desc ", column, "updateTime");
        return super.querySingle(selection, new String[]{value});
    }

    /**
     * 根据外端地址查找类型不是11的设备
     *
     * @param uid
     * @param extAddr
     * @return
     */
    public List<Device> queryDevicesExceptHub(String uid, String extAddr) {
        // An empty extAddr gives an empty list. Otherwise this returns rows at this address whose
        // deviceType is not 11, with no cache refresh.
        if (TextUtils.isEmpty(extAddr)) {
            return new ArrayList<Device>();
        }
        String selection = String.format("%s= ? and %s = ? and %s <> ?", "uid", "extAddr", "deviceType");
        return super.queryList(selection, new String[]{uid, extAddr, "11"});
    }

    /**
     * 根据外端地址查找类型为11的设备
     *
     * @param uid
     * @param extAddr
     * @return
     */
    public Device getHubDevice(String uid, String extAddr) {
        // The single row at this address under uid with deviceType 11, or null.
        String selection = String.format("%s = ? and %s = ? and %s = ?", "uid", "extAddr", "deviceType");
        return super.querySingle(selection, new String[]{uid, extAddr, "11"});
    }

    /**
     * 查询与该设备appDeviceId、型号、uid相同的设备（类型30除外），按设备类型分组排列
     *
     * @param device
     * @return
     */
    public List<Device> queryGroupedDevices(Device device) {
        // Sorts rows that share appDeviceId, model and uid with the given device (deviceType 30
        // excluded) into buckets by type, then joins the buckets in a fixed order.
        synchronized (AppDatabaseHelper.transactionLock) {
            List<Device> devices = new ArrayList<>();
            List<Device> type119Devices = new ArrayList<>();
            List<Device> type5Devices = new ArrayList<>();
            List<Device> type58Devices = new ArrayList<>();
            List<Device> type7Devices = new ArrayList<>();
            List<Device> type32Devices = new ArrayList<>();
            List<Device> type6Devices = new ArrayList<>();
            List<Device> type59Devices = new ArrayList<>();
            List<Device> type60Devices = new ArrayList<>();
            List<Device> type33Devices = new ArrayList<>();
            String selection = String.format("%s= ? and %s = ? and %s =? and %s <> ?", "appDeviceId",
                    "model", "uid", "deviceType");
            // appDeviceId is an int and is turned into text for binding.
            String[] selectionArgs = new String[]{"" + device.getAppDeviceId(), device.getModel(), device.getUid(), "30"};
            for (Device sameDevice : super.<Device>queryList(selection, selectionArgs)) {
                // Types other than the nine listed match the query but are dropped. Within a
                // bucket the query order is kept.
                switch (sameDevice.getDeviceType()) {
                    case 5:
                        type5Devices.add(sameDevice);
                        break;
                    case 6:
                        type6Devices.add(sameDevice);
                        break;
                    case 7:
                        type7Devices.add(sameDevice);
                        break;
                    case 32:
                        type32Devices.add(sameDevice);
                        break;
                    case 33:
                        type33Devices.add(sameDevice);
                        break;
                    case 58:
                        type58Devices.add(sameDevice);
                        break;
                    case 59:
                        type59Devices.add(sameDevice);
                        break;
                    case 60:
                        type60Devices.add(sameDevice);
                        break;
                    case 119:
                        type119Devices.add(sameDevice);
                        break;
                    default:
                        break;
                }
            }
            // Final order is 119, 5, 58, 7, 32, 6, 59, 60, 33. Example: matched types 6, 119 and 5
            // come back as 119, 5, 6.
            devices.addAll(type119Devices);
            devices.addAll(type5Devices);
            devices.addAll(type58Devices);
            devices.addAll(type7Devices);
            devices.addAll(type32Devices);
            devices.addAll(type6Devices);
            devices.addAll(type59Devices);
            devices.addAll(type60Devices);
            devices.addAll(type33Devices);
            return devices;
        }
    }

    /**
     * 查找与该设备同一外端地址的设备（类型11除外）
     *
     * @param deviceId
     * @return
     */
    public List<Device> queryDevicesSameExtAddr(String deviceId) {
        List<Device> devices = new ArrayList<>();
        // A missing device gives an empty list, and that empty list still goes through the cache.
        Device device = getDeviceById(deviceId);
        if (device != null) {
            devices = queryDevicesExceptHub(device.getUid(), device.getExtAddr());
        }
        refreshCache(devices);
        return devices;
    }

    /**
     * 根据外端地址查找设备数量
     *
     * @param uid
     * @param extAddr
     * @param deviceType
     * @return
     */
    public int countDevicesByExtAddrType(String uid, String extAddr, int deviceType) {
        // Loads the matching rows only to count them. A null or empty result counts as 0.
        String selection = String.format("%s= ? and %s = ? and %s = ?", "uid", "extAddr", "deviceType");
        String[] selectionArgs = new String[]{uid, extAddr, "" + deviceType};
        List<Device> devices = super.queryList(selection, selectionArgs);
        refreshCache(devices);
        return !CollectionUtil.isEmpty(devices) ? devices.size() : 0;
    }

    /**
     * 查询家庭下设备所在的、不属于普通房间的roomId
     *
     * @param familyId
     * @return
     */
    public List<String> queryDeviceRoomIds(String familyId) {
        List<String> roomIds = new ArrayList<>();
        if (!TextUtils.isEmpty(familyId)) {
            // Picks room ids of live devices under the family's live gateways. A room id is kept
            // if it is not a live room with roomType above -1, if it is a live room with roomType
            // -1, or if it is in ("0", '', familyId).
            String selectSql = String.format("select roomId from device where delFlag = %s and uid in (select uid from userGatewayBind where familyId = ? and delFlag = %s) and ((roomId not in (select roomId from room,floor where floor.familyId = ? and floor.floorId = room.floorId and room.delFlag = floor.delFlag and room.delFlag = %s and roomType > %s)) or (roomId in (select roomId from room,floor where floor.familyId = ? and floor.floorId = room.floorId and room.delFlag = floor.delFlag and room.delFlag = %s and roomType = %s)) or (roomId in (?,'',?)))",
                    0, 0, 0, -1, 0, -1);
            // Five values for five "?" in order: the gateway familyId, two floor familyIds, the
            // literal "0", then familyId as a room id.
            String[] selectionArgs = new String[]{familyId, familyId, familyId, "0", familyId};
            Cursor cursor = null;
            synchronized (AppDatabaseHelper.transactionLock) {
                try {
                    cursor = getDb().rawQuery(selectSql, selectionArgs);
                    while (moveToNext(cursor)) {
                        String roomId = getString(cursor, "roomId");
                        // Room ids are distinct in first-seen order. Failures are logged and
                        // return what has been collected.
                        if (!roomIds.contains(roomId)) {
                            roomIds.add(roomId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                } finally {
                    closeCursor(cursor);
                }
            }
        }
        return roomIds;
    }

    /**
     * 查找楼层上是否有设备
     *
     * @param floor
     * @return
     */
    public boolean hasDevicesOnFloor(Floor floor) {
        boolean hasDevice = false;
        if (floor != null && !TextUtils.isEmpty(floor.getFloorId())) {
            String floorId = floor.getFloorId();
            // Counts device rows joined to rooms on this floor whose room delFlag is 0. A null
            // floor or empty floorId gives false.
            List<Device> devices = super.queryBySql("select * from device,room where device.roomId = room.roomId and room.floorId = ? and room.delFlag = 0",
                    new String[]{floorId});
            refreshCache(devices);
            hasDevice = (devices != null ? devices.size() : 0) > 0;
        }
        return hasDevice;
    }

    /**
     * 该家庭下是否有这个外端地址的设备
     *
     * @param familyId 家庭
     * @param extAddr  外端地址
     */
    public List<Device> queryDevicesByFamilyAndExtAddr(String familyId, String extAddr) {
        // Returns null, not an empty list, when either argument is empty, so callers must check
        // for null.
        List<Device> devices = null;
        if (!TextUtils.isEmpty(familyId) && !TextUtils.isEmpty(extAddr)) {
            String selection = String.format("%s = ? and %s = ?",
                    "familyId", "extAddr");
            devices = queryDevices("userGatewayBind", "uid",
                    "uid", selection,
                    new String[]{familyId, extAddr});
        }
        return devices;
    }

    /**
     * 根据设备类型和irDeviceId查找设备
     *
     * @param deviceType
     * @return
     */
    public Device getDeviceByTypeAndIrId(int deviceType, String irDeviceId) {
        String selection = String.format("%s= ? and %s= ?",
                "deviceType", "irDeviceId");
        // deviceType and irDeviceId are both bound as text.
        String[] selectionArgs = new String[]{"" + deviceType, irDeviceId};
        return super.querySingle(selection, selectionArgs);
    }

    /**
     * 统计当前家庭主机下该类型、型号、用户名的设备数量
     *
     * @param deviceType
     * @param userName
     * @param model
     * @return
     */
    public int countDevicesOfType(int deviceType, String userName, String model) {
        // Puts one "?" in the IN list for each current gateway uid and trims the last comma.
        // Example: three uids give "?,?,?".
        List<String> uids = FamilyManager.getCurrentGatewayUids();
        final StringBuilder sb = new StringBuilder();
        if (!CollectionUtil.isEmpty(uids)) {
            for (String uid : uids) {
                sb.append("?,");
            }
        }
        String where = "%s= ? and %s= ? and %s = ? and %s = ? and %s in (" +
                (sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "") + ")";
        String selection = String.format(where,
                "deviceType", "appDeviceId", "model", "userName", "uid");
        // Parameter order follows the placeholders: deviceType, "65533", model, userName, then
        // each uid.
        List<String> params = new ArrayList<>();
        params.add("" + deviceType);
        params.add("65533");
        params.add(model);
        params.add(userName);
        if (!CollectionUtil.isEmpty(uids)) {
            params.addAll(uids);
        }

        String[] selectionArgs = params.toArray(new String[params.size()]);
        // Counts rows through BaseDao, with no dedupe and no usability filtering.
        return super.countRows(selection, selectionArgs);
    }

    /**
     * 根据设备Id得到某个设备
     *
     * @param deviceId
     * @return
     */
    public Device getDeviceById(String deviceId) {
        String selection = String.format("%s= ? ", "deviceId");
        String[] selectionArgs = new String[]{deviceId};
        // Looked up by deviceId alone, with no family or delFlag condition in the selection, so it
        // finds a row under any gateway.
        return querySingle(selection, selectionArgs);
    }

    public List<String> getDeviceIdsByUid(String uid) {
        String selection = String.format("%s= ? ", "uid");
        String[] selectionArgs = new String[]{uid};
        // Returns only the deviceId column for each row under uid.
        return queryColumnList("deviceId", selection, selectionArgs);
    }

    /**
     * 根据设备Id得到某个设备的类型
     *
     * @param deviceId
     * @return
     */
    public int getDeviceType(String deviceId) {
        Device device = getDeviceById(deviceId);
        // -1 signals that the device was not found, since real types are read from the row.
        return device != null ? device.getDeviceType() : -1;
    }

    /**
     * 根据uid和型号查找设备
     *
     * @param uid   uid
     * @param model 设备型号
     * @return
     */
    public Device getDeviceByUidModel(String uid, String model) {
        String selection = String.format("%s = ? and %s = ?", "uid", "model");
        String[] selectionArgs = new String[]{uid, model};
        // Returns one row matching uid and model, as chosen by querySingle.
        return super.querySingle(selection, selectionArgs);
    }

    /**
     * 是否存在与该设备同一外端地址、appDeviceId为10的设备
     *
     * @param deviceId 设备id（类型11除外）
     */
    public boolean isGatewayBound(String deviceId) {
        // The subquery yields the extAddr of deviceId unless its type is 11. Any row with
        // appDeviceId 10 at that address makes this true. A missing or type-11 device gives no
        // extAddr, so nothing matches and the result is false.
        String selection = String.format(
                "%s= ? and %s = (SELECT %s FROM %s WHERE %s=? and %s != ? )",
                "appDeviceId", "extAddr", "extAddr",
                "device", "deviceId", "deviceType");
        String[] selectionArgs = new String[]{"10", deviceId, "11"};
        return exists(selection, selectionArgs);
    }

    /**
     * 判断两个设备是否有相同的外端地址
     *
     * @param deviceId       设备Id1
     * @param otherDeviceId  设备Id2
     * @return
     */
    public boolean isSameExtAddr(String deviceId, String otherDeviceId) {
        synchronized (AppDatabaseHelper.transactionLock) {
            // Both lookups only count devices of type 6, 5, 32 or 33. A device outside these types
            // reads as empty, which makes the result false.
            String selection =
                    String.format("%s = ? and %s in (%s)",
                            "deviceId"
                            , "deviceType"
                            , "6,5,32,33");

            String[] selectionArgs = new String[]{deviceId};
            String[] selectionArgs2 = new String[]{otherDeviceId};
            // Both reads happen under the same lock, so a concurrent write cannot land between
            // them.
            String extAddr = super.queryColumn("extAddr", selection, selectionArgs);

            String otherExtAddr = super.queryColumn("extAddr", selection, selectionArgs2);

            boolean isSameAddr = false;
            // Two empty or missing addresses are never treated as equal.
            if (!StringUtil.isEmpty(extAddr) && !StringUtil.isEmpty(otherExtAddr)) {
                isSameAddr = extAddr.equals(otherExtAddr);
            }
            return isSameAddr;
        }
    }

    /**
     * 移除查询出来设备集合中低版本主机的设备
     *
     * @param list 查询出来的设备集合
     */
    private void removeLowVersionHosts(List<String> lowVersionHosts, List<Device> list) {
        if (!CollectionUtil.isEmpty(list)) {
            // Removing through the iterator keeps the in-place removal valid during the loop.
            // lowVersionHosts must not be null.
            for (Iterator<Device> iterator = list.iterator(); iterator.hasNext(); ) {
                Device device = iterator.next();
                if (lowVersionHosts.contains(device.getUid())) {
                    DebugLog.getDeviceLog().debug("过滤掉低版本主机设备：" + device);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 根据deviceId获取同一uid下类型为30或67的设备
     *
     * @param deviceId
     * @return 对应的主机设备
     */
    public Device getHostDevice(String deviceId) {
        // The subquery takes deviceId's uid, then returns a row of type 30 or 67 under it, or
        // null.
        String selection = String.format("deviceType in (%d,%d) and uid = (select uid from device where deviceId = ?)", 30, 67);
        String[] selectionArgs = new String[]{deviceId};
        return querySingle(selection, selectionArgs);
    }

    /**
     * 根据uid和用户名获得类型为14的设备列表
     *
     * @param uid
     * @param userName
     * @return
     */
    public List<Device> queryDevicesByUserName(String uid, String userName) {
        String selection = String.format("%s= ? and %s= ? and %s= ? ",
                "userName", "deviceType", "uid");
        // Only deviceType 14 rows with this userName and uid.
        String[] selectionArgs = new String[]{userName, "14", uid};
        return super.queryList(selection, selectionArgs);
    }

    /**
     * 查询家庭下的设备
     *
     * @param familyId
     * @return
     */
    public List<Device> queryFamilyDevices(String familyId) {
        List<Device> filterDevices = new ArrayList<Device>();
        String deviceTypes = DeviceTypeUtil.getMainDeviceTypes();
        // The extra condition is glued directly after IN(...), so it must start with its own
        // leading space or keyword.
        String whereClause = String.format("%s.%s = ? AND %s.%s IN(%s)" + DeviceTypeUtil.getExtraCondition(),
                "userGatewayBind", "familyId", "device", "deviceType", deviceTypes);
        List<Device> devices = queryDevices("userGatewayBind", "uid", "uid", whereClause, new String[]{familyId});
        List<String> uids = new ArrayList<>();
        for (Device device : devices) {
            // The same usable-and-unique filter as countDevices, but without the deviceType -1
            // check.
            if (DeviceCapabilities.canUseDevice(device, false)) {
                String deviceId = device.getDeviceId();
                if (!uids.contains(deviceId)) {
                    filterDevices.add(device);
                    uids.add(deviceId);
                }
            }
        }
        return filterDevices;
    }


    /**
     * 家庭下的设备个数
     *
     * @param familyId
     * @return
     */
    public int countFamilyDevices(String familyId) {
        List<Device> devices = queryFamilyDevices(familyId);
        // Follows queryFamilyDevices exactly, so the count includes only usable, unique devices.
        return !devices.isEmpty() ? devices.size() : 0;
    }

    /**
     * 更新设备信息
     *
     * @param device
     */
    public void updateDevice(Device device) {
        // A null device is ignored. The row must match both uid and deviceId, and every column in
        // toContentValuesFull is overwritten.
        if (device != null) {
            String whereClause = String.format("%s= ? and %s = ? ", "uid", "deviceId");
            String[] selectionArgs = new String[]{device.getUid(), device.getDeviceId()};
            super.updateRow(toContentValuesFull(device), whereClause, selectionArgs);
        }
    }

    /**
     * 删除设备及其相关数据
     *
     * @param deviceId
     */
    public void deleteDevice(String deviceId) {
        // Reads the row first so saveDeviceInfo gets its uid, extAddr, type and model. An unknown
        // deviceId does nothing.
        Device device = getDeviceById(deviceId);
        if (device != null) {
            saveDeviceInfo(device.getUid(), device.getExtAddr(), deviceId, device.getAppDeviceId(),
                    device.getDeviceType(), device.getModel());
        }
    }

    /**
     * 按deviceId删除设备记录
     *
     * @param deviceId
     */
    public void deleteDeviceRecord(String deviceId) {
        // The row is read before it is deleted because its type decides which remoteBind column
        // deleteRelatedStates clears.
        Device device = getDeviceById(deviceId);
        super.deleteRows(String.format("%s= ? ", "deviceId"), new String[]{deviceId});
        if (device != null) {
            deleteRelatedStates(deviceId, device.getDeviceType());
        }
    }

    /**
     * 按uid、外端地址和端点删除设备
     *
     * @param device
     */
    public void deleteDeviceByEndpoint(Device device) {
        DebugLog.getCommAlt().warn("Delete device:" + device);
        // Needs a non-empty uid and extAddr and an endpoint of 0 or more. A null device is only
        // logged.
        if (device != null && !TextUtils.isEmpty(device.getUid()) && !TextUtils.isEmpty(device.getExtAddr())
                && device.getEndpoint() >= 0) {
            super.deleteRows(String.format("%s= ? and %s = ? and %s = ?", "uid", "extAddr", "endpoint"),
                    new String[]{device.getUid(), device.getExtAddr(), "" + device.getEndpoint()});
            // Every row sharing uid, extAddr and endpoint is deleted, but related states are
            // cleared only for this device's id.
            deleteRelatedStates(device.getDeviceId(), device.getDeviceType());
        }
    }

    /**
     * 删除uid下的所有设备
     *
     * @param uid
     */
    public void deleteDevicesByUid(String uid) {
        // Only device rows are deleted. No related states are marked.
        super.deleteRows(String.format("%s= ? ", "uid"), new String[]{uid});
    }

    /**
     * 从数据库中删除设备。
     * <p>
     * 默认按照uid和extAddr删除，部分设备按照deviceId删除。
     *
     * @param uid
     * @param extAddr
     * @param deviceId
     * @param appDeviceId
     * @param deviceType
     * @param model
     */
    private void saveDeviceInfo(String uid, String extAddr, String deviceId, int appDeviceId,
                                int deviceType, String model) {
        // A temporary Device is built so the type predicates below can judge how to delete.
        Device device = new Device();
        device.setUid(uid);
        device.setDeviceId(deviceId);
        device.setExtAddr(extAddr);
        device.setDeviceType(deviceType);
        device.setAppDeviceId(appDeviceId);
        device.setModel(model);
        // 首先按照uid和extAddr删除旧的数据
        String whereClause = String.format("%s= ? and %s= ?", "uid",
                "extAddr");
        String[] selectionArgs = new String[]{uid, extAddr};

        // By default every row sharing uid and extAddr is deleted. Listed categories, and any
        // empty extAddr, delete by deviceId alone, so an empty address cannot match other devices.
        if (DeviceTypeUtil.isDeleteByDeviceId(device) || DeviceCapabilities.isBridgeDevice(device) ||
                TextUtils.isEmpty(extAddr) || DeviceCapabilities.isSensorHubDevice(device) || DeviceFeatureUtil.isStandaloneDevice(device)) {
            if (DeviceCapabilities.isBridgeDevice(device)) {
                // Bridge devices also have their AllOneStore data cleared before the row is
                // deleted.
                AllOneStore.clearAllOneData(deviceId);
            }
            whereClause = String.format("%s= ? ", "deviceId");
            selectionArgs = new String[]{deviceId};
        }
        super.deleteRows(whereClause, selectionArgs);
        // Related states are marked only for this deviceId, even when the extAddr delete removed
        // several rows.
        deleteRelatedStates(deviceId, deviceType);
    }

    /**
     * 删除设备对应的一些绑定，按照deviceId
     *
     * @param deviceId
     */
    private void deleteRelatedStates(String deviceId, int deviceType) {
        // Each of the four tables is soft-deleted by setting delFlag to 1 on rows with this
        // deviceId.
        String[] tableNames = new String[]{"deviceStatus", "timing",
                "sceneBind", "frequentlyMode"};
        // 更新状态数据
        String[] args = new String[]{"1", deviceId};
        int length = tableNames.length;
        for (int i = 0; i < length; i++) {
            String sql = String.format("UPDATE %s SET %s= ? where %s =?", tableNames[i], "delFlag", "deviceId");
            super.execSql(sql, args);
        }
        // Types 15 and 16 match remoteBind by deviceId. All other types match by bindedDeviceId.
        if (deviceType == 15 || deviceType == 16) {
            String sql = String.format("UPDATE %s SET %s= ? where %s =?", "remoteBind"
                    , "delFlag"
                    , "deviceId");
            super.execSql(sql, args);
        } else {
            String sql = String.format("UPDATE %s SET %s= ? where %s =? ", "remoteBind"
                    , "delFlag"
                    , "bindedDeviceId");
            super.execSql(sql, args);
        }
    }


    public String findSubDeviceId(String deviceId) {
        Device device = getDeviceById(deviceId);
        Device wifiSocket = null;
        // For devices that pass isModelE1b7Device and are not type 19, this looks for a type-19
        // row at the same uid and extAddr.
        if (DeviceCapabilities.isModelE1b7Device(device) && device.getDeviceType() != 19) {
            wifiSocket = getDeviceByExtAddrType(device.getUid(), device.getExtAddr(), 19);
        }
        // Falls back to the given id when no such row exists.
        return wifiSocket != null ? wifiSocket.getDeviceId() : deviceId;
    }

    /**
     * 查询家庭下带有房间信息的设备
     *
     * @param familyId
     * @return
     */
    public List<Device> queryDevicesWithRoomInfo(String familyId) {
        List<Device> devices = new ArrayList<Device>();
        if (!TextUtils.isEmpty(familyId)) {
            //需要查询房间、楼层的字段，所以这里使用一条sql语句表示。
            //排序按楼层、房间，再按型号、创建时间
            String selectSql = String.format("select * from device,userGatewayBind" +
                            " left join (select room.roomId as rRoomId,room.floorId as rFloorId,room.sequence as rSequence,room.createTime as rCreateTime," +
                            "roomName,floorName,floor.sequence as fSequence,floor.createTime as fCreateTime" +
                            " from room left join floor on room.floorId = floor.floorId" +
                            ") as r on r.rRoomId = device.roomId" +
                            " where device.delFlag = %d" +
                            " and deviceType = %d" +
                            " and device.uid = userGatewayBind.uid" +
                            " and userGatewayBind.familyId = ?" +
                            "order by r.fSequence,r.fCreateTime,r.rFloorId,r.rSequence,r.rCreateTime,device.model,device.createTime;",
                    0, 114, familyId);
            String[] selectionArgs = new String[]{familyId};
            Cursor cursor = null;
            synchronized (AppDatabaseHelper.transactionLock) {
                try {
                    cursor = getDb().rawQuery(selectSql, selectionArgs);

                    while (cursor.moveToNext()) {
                        // Besides the device columns, each row carries roomName, floorName and the
                        // floor id from the alias rFloorId.
                        Device device = parseDevice(cursor);
                        String roomName = getString(cursor, "roomName");
                        String floorName = getString(cursor, "floorName");
                        String floorId = getString(cursor, "rFloorId");
                        device.setRoomName(roomName);
                        device.setFloorName(floorName);
                        device.setFloorId(floorId);
                        devices.add(device);
                    }
                } catch (Exception e) {
                    DebugLog.getCommAlt().errorTrace(e);
                } finally {
                    closeCursor(cursor);
                }
            }
        }
        return devices;
    }

    /**
     * 查找uid下最近一次改变的窗帘
     *
     * @param uid
     * @return
     */
    public Device getLatestCurtain(String uid) {
        Device device = null;
        if (!TextUtils.isEmpty(uid)) {
            // The newest type-114 row under uid by updateTime, or null for an empty uid.
            String selection = String.format("%s = ? AND %s = %d ORDER BY %s DESC",
                    "uid", "deviceType", 114, "updateTime");
            String[] selectionArgs = new String[]{uid};

            device = super.querySingle(selection, selectionArgs);
        }
        return device;
    }

    /**
     * 查找授权给该uid的设备
     * <p>结果按照楼层、房间的创建时间排序，最后按照设备的创建时间排序
     *
     * @param uid
     * @return
     */
    public List<Device> queryAuthorizedDevices(String uid) {
        List<Device> devices = new ArrayList<>();
        if (!TextUtils.isEmpty(uid)) {
            // Starts from authority rows for uid with authorityRange 1, authorityType 1 and
            // isAuthorized 1, then left-joins live devices on objId. Device uid, roomId and
            // createTime are aliased because homeMateAuthority has its own uid.
            String selectSql = String.format("SELECT * FROM homeMateAuthority"
                            + " LEFT JOIN (SELECT deviceId,device.uid AS dUid,deviceName,deviceType,appDeviceId,model,extAddr,endpoint,version,irDeviceId,subDeviceType,rRoomId,rCreateTime"
                            + ",fCreateTime,rFloorId,rRoomId,device.roomId AS dRoomId,device.createTime AS dCreateTime FROM "
                            + "device LEFT JOIN (SELECT roomId AS rRoomId,room.createTime AS rCreateTime,room.floorId AS rFloorId"
                            + ",floor.createTime AS fCreateTime FROM room LEFT JOIN floor ON room.floorId = floor.floorId) AS r"
                            + " ON dRoomId = rRoomId WHERE device.delFlag = %d) AS d ON d.deviceId"
                            + " = homeMateAuthority.objId WHERE homeMateAuthority.uid = ? AND homeMateAuthority.authorityRange = %d AND homeMateAuthority.authorityType = %d AND homeMateAuthority.isAuthorized = %d"
                            + " ORDER BY fCreateTime,rFloorId,rCreateTime,rRoomId,dCreateTime,deviceId  ;",
                    0, 1, 1, 1);
            String[] selectionArgs = new String[]{uid};
            Cursor cursor = null;
            synchronized (AppDatabaseHelper.transactionLock) {
                try {
                    cursor = getDb().rawQuery(selectSql, selectionArgs);
                    while (cursor.moveToNext()) {
                        // Fields are copied one by one from the aliased columns, not through
                        // parseDevice, because the joined names differ from the device table's.
                        Device device = new Device();
                        long createTime = getLong(cursor, "dCreateTime");
                        int deviceType = getInt(cursor, "deviceType");
                        int endpoint = getInt(cursor, "endpoint");
                        int subDeviceType = getInt(cursor, "subDeviceType");
                        int appDeviceId = getInt(cursor, "appDeviceId");

                        String irDeviceId = getString(cursor, "irDeviceId");
                        String deviceId = getString(cursor, "deviceId");
                        String deviceName = getString(cursor, "deviceName");
                        String model = getString(cursor, "model");
                        String extAddr = getString(cursor, "extAddr");
                        String version = getString(cursor, "version");
                        String uidd = getString(cursor, "dUid");
                        String roomId = getString(cursor, "dRoomId");

                        device.setUid(uidd);
                        device.setRoomId(roomId);
                        device.setDeviceId(deviceId);
                        device.setDeviceType(deviceType);
                        device.setAppDeviceId(appDeviceId);
                        device.setEndpoint(endpoint);
                        device.setSubDeviceType(subDeviceType);
                        device.setIrDeviceId(irDeviceId);
                        device.setDeviceName(deviceName);
                        device.setModel(model);
                        device.setExtAddr(extAddr);
                        device.setVersion(version);
                        device.setCreateTime(createTime);
                        //过滤掉不能授权的设备
                        if (DeviceTypeUtil.canAuthorize(device)) {
                            devices.add(device);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.getCommAlt().errorTrace(e);
                } finally {
                    closeCursor(cursor);
                }
            }
        }
        return devices;
    }

    /**
     * 查找家庭下的所有窗帘
     *
     * @param familyId
     * @return
     */
    public List<Device> queryCurtainsByFamily(String familyId) {
        List<Device> devices = new ArrayList<Device>();
        if (!TextUtils.isEmpty(familyId)) {
            // Type-114 rows for the family, where device and gateway binding are both live.
            String selectSql = String.format("select * from device left outer join userGatewayBind" +
                            " on device.uid = userGatewayBind.uid" +
                            " where userGatewayBind.familyId = ?" +
                            " and deviceType = %d" +
                            " and device.delFlag = %d" +
                            " and userGatewayBind.delFlag = device.delFlag",
                    114,
                    0);
            String[] selectionArgs = new String[]{familyId};
            Cursor cursor = null;
            synchronized (AppDatabaseHelper.transactionLock) {
                try {
                    cursor = getDb().rawQuery(selectSql, selectionArgs);
                    while (cursor.moveToNext()) {
                        devices.add(parseDevice(cursor));
                    }
                } catch (Exception e) {
                    DebugLog.getCommAlt().errorTrace(e);
                } finally {
                    closeCursor(cursor);
                }
            }
        }
        return devices;
    }

    /**
     * 查询家庭下还没有授权给该设备uid的可分享设备
     *
     * @param familyId 家庭id
     * @param bindUser 提供uid的设备
     * @return 可分享的设备列表
     */
    public List<Device> queryShareableDevices(String familyId, Device bindUser) {
        List<Device> devices = new ArrayList<>();
        if (!TextUtils.isEmpty(familyId) && bindUser != null) {
            String uid = bindUser.getUid();
            String deviceTypes = DeviceTypeUtil.getDeviceTypes(18);
            // Device types come from code 18. Devices already authorized to the bindUser's uid are
            // excluded, and the rest must sit under one of the family's live gateways.
            String selectSql = String.format(
                    "SELECT * FROM device LEFT JOIN (SELECT room.createTime AS rCreateTime,room.roomId AS rRoomId,room.sequence AS rSequence,room.floorId AS " +
                            "rFloorId,floor.sequence AS fSequence,floor.createTime AS fCreateTime FROM room LEFT JOIN floor" +
                            " on rFloorId = floor.floorId) AS r" +
                            " ON device.roomId = rRoomId" +
                            " where device.delFlag = %d AND deviceType in (%s) AND deviceId NOT IN (SELECT objId FROM homeMateAuthority WHERE uid = ? AND " +
                            "homeMateAuthority.authorityRange = %d AND homeMateAuthority.authorityType = %d AND homeMateAuthority.isAuthorized = %d) AND device.uid IN (SELECT" +
                            " uid FROM userGatewayBind WHERE familyId = ? AND delFlag = %d)" +
                            "ORDER BY fSequence,fCreateTime,rSequence,rCreateTime,device" +
                            ".createTime",
                    0,
                    deviceTypes,
                    1,
                    1,
                    1,
                    0
            );
            // The first "?" belongs to the authority subquery (uid) and the second to the gateway
            // subquery (familyId).
            String[] selectionArgs = new String[]{uid, familyId};
            Cursor cursor = null;
            synchronized (AppDatabaseHelper.transactionLock) {
                try {
                    cursor = getDb().rawQuery(selectSql, selectionArgs);
                    while (cursor.moveToNext()) {
                        Device device = parseDevice(cursor);
                        // Devices that canAuthorize rejects are dropped after reading.
                        if (DeviceTypeUtil.canAuthorize(device)) {
                            devices.add(device);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.getCommAlt().errorTrace(e);
                } finally {
                    closeCursor(cursor);
                }
            }
        }
        return devices;
    }

    /**
     * 该家庭下是否没有无增值服务的设备
     *
     * @param familyId
     * @return
     */
    public boolean hasNoValueAddedDevices(String familyId) {
        boolean flag = true;
        if (!StringUtil.isEmpty(familyId)) {
            // Looks for live devices of the family whose model has a live deviceDesc row with
            // valueAddedService 0.
            String selectSql = "select * from " + tableName
                    + " , deviceDesc , userGatewayBind where device.model = deviceDesc.model"
                    + " and device.uid = userGatewayBind.uid"
                    + " and userGatewayBind.familyId = ?"
                    + " and deviceDesc.delFlag = 0"
                    + " and deviceDesc.valueAddedService = 0"
                    + " and userGatewayBind.delFlag = 0"
                    + " and device.delFlag = 0";

            String[] selectionArgs = new String[]{familyId};
            DebugLog.getCommAlt().debug("selectSql:" + selectSql + ",selections:"
                    + CollectionUtil.toArrayString(selectionArgs));
            // Every matching row is loaded only to count them. Any match makes the result false.
            int count = super.queryBySql(selectSql, selectionArgs).size();
            flag = count > 0 ? false : true;
        }
        return flag;
    }


    public ContentValues toContentValuesFull(Device device) {
        // Keep this list in step with parseDevice, which reads the same columns back.
        ContentValues values = baseContentValues(device);
        values.put("deviceId", device.getDeviceId());
        values.put("extAddr", device.getExtAddr());
        values.put("endpoint", device.getEndpoint());
        values.put("profileID", device.getProfileID());
        values.put("deviceName", device.getDeviceName());
        values.put("appDeviceId", device.getAppDeviceId());
        values.put("deviceType", device.getDeviceType());
        values.put("zoneId", device.getZoneId());
        values.put("roomId", device.getRoomId());
        values.put("irDeviceId", device.getIrDeviceId());
        values.put("company", device.getCompany());
        values.put("model", device.getModel());
        values.put("sequence", device.getSequence());
        values.put("subDeviceType", device.getSubDeviceType());
        values.put("version", device.getVersion());
        values.put("blueExtAddr", device.getBlueExtAddr());
        values.put("isPreset", device.getIsPreset());
        return values;
    }

    public Device parseDevice(Cursor cursor) {
        Device device = new Device();
        // Each named column must be in the result set, since its index is looked up by name.
        fillBaseFields(cursor, device);
        device.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
        device.setEndpoint(cursor.getInt(cursor.getColumnIndex("endpoint")));
        device.setProfileID(cursor.getInt(cursor.getColumnIndex("profileID")));
        device.setAppDeviceId(cursor.getInt(cursor.getColumnIndex("appDeviceId")));
        device.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
        device.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
        device.setRoomId(cursor.getString(cursor.getColumnIndex("roomId")));
        device.setIrDeviceId(cursor.getString(cursor.getColumnIndex("irDeviceId")));
        device.setExtAddr(cursor.getString(cursor.getColumnIndex("extAddr")));
        device.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
        device.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        device.setModel(cursor.getString(cursor.getColumnIndex("model")));
        device.setSequence(cursor.getInt(cursor.getColumnIndex("sequence")));
        device.setSubDeviceType(cursor.getInt(cursor
                .getColumnIndex("subDeviceType")));
        device.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        device.setBlueExtAddr(cursor
                .getString(cursor.getColumnIndex("blueExtAddr")));
        device.setIsPreset(cursor.getInt(cursor.getColumnIndex("isPreset")));
        return device;
    }

    public void updateRoomId(String oldRoomId, String newRoomId) {
        // Moves every device in oldRoomId to newRoomId, with no uid or family condition.
        String whereClause = String.format("%s= ?",
                "roomId");
        String[] selectionArgs = new String[]{oldRoomId};
        ContentValues values = new ContentValues();
        values.put("roomId", newRoomId);
        super.updateRow(values, whereClause, selectionArgs);
    }

    private void refreshCache(List<Device> list) {
        // initCache guarantees the chain exists before the list is passed through it.
        initCache();
        deviceCache.apply(list);
    }

    private void initCache() {
        // The chain and its DefaultDeviceFilter are built once. Later calls keep the existing
        // chain.
        if (deviceCache == null) {
            deviceCache = new FilterChain<>();
            deviceCache.addFilter(new DefaultDeviceFilter());
        }
    }
}
