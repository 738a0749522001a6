/*
 * Writes device join-in records to the deviceJoinIn table through one shared instance. Both the
 * generic save(BaseBo) and save(DeviceJoinIn) go to saveWithUserName. saveWithUserName stamps the
 * record with the last logged-in user name from UserPrefs before inserting it. toValues and
 * toDeviceJoinIn convert between a record and a row, using baseValues and fillFromCursor for the
 * shared columns.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.DeviceJoinIn;
import com.zenlavex.homemate.prefs.UserPrefs;

/**
 * 设备加入数据操作类
 * @see BaseBo
 */
public class DeviceJoinInDao extends BaseDao {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * entry point.
     */
    private static DeviceJoinInDao instance = new DeviceJoinInDao();

    @Override
    public BaseBo toBo(Cursor cursor) {
        return toDeviceJoinIn(cursor);
    }

    @Override
    public void save(BaseBo baseBo) {
        saveWithUserName((DeviceJoinIn) baseBo);
    }

    @Override
    public ContentValues toValues(BaseBo baseBo) {
        return toValues((DeviceJoinIn) baseBo);
    }

    public static DeviceJoinInDao getInstance() {
        return instance;
    }

    private DeviceJoinInDao() {
        tableName = "deviceJoinIn";
    }


    /**
     * 保存对象并设置用户信息
     * @param deviceJoin
     */
    public void save(DeviceJoinIn deviceJoin) {
        saveWithUserName(deviceJoin);
    }

    /**
     * 设置用户名后保存对象
     * @param deviceJoin
     */
    public void saveWithUserName(DeviceJoinIn deviceJoin) {
        // Overwrites any user name already set on the caller's object, then inserts it; context
        // comes from the inherited state.
        deviceJoin.setUserName(UserPrefs.getLastLoginUserName(context));
        super.insert(deviceJoin);
    }

    /**
     * 设备加入值对象
     * @param deviceJoin
     * @see {@link DeviceJoinIn}
     * @see {@link ContentValues}
     * @return
     */
    public ContentValues toValues(DeviceJoinIn deviceJoin) {
        // The shared columns come from baseValues; only the join-in-specific columns are added
        // here.
        ContentValues values = baseValues(deviceJoin);
        values.put("joinInId", deviceJoin.getJoinInId());
        values.put("extAddr", deviceJoin.getExtAddr());
        values.put("capabilities", deviceJoin.getCapabilities());
        values.put("activeType", deviceJoin.getActiveType());
        values.put("endpointNum", deviceJoin.getEndpointNum());
        values.put("actualNum", deviceJoin.getActualNum());
        return values;
    }

    /**
     * 设备加入对象
     * @param cursor
     * @see {@link DeviceJoinIn}
     * @return
     */
    public DeviceJoinIn toDeviceJoinIn(Cursor cursor) {
        DeviceJoinIn deviceJoinIn = new DeviceJoinIn();
        fillFromCursor(cursor, deviceJoinIn);

        // Reads back the same columns that toValues writes, and fills the shared fields through
        // fillFromCursor.
        String joininId = cursor.getString(cursor.getColumnIndex("joinInId"));
        String extAddr = cursor.getString(cursor.getColumnIndex("extAddr"));
        int capabilities = cursor.getInt(cursor.getColumnIndex("capabilities"));
        int activetype = cursor.getInt(cursor.getColumnIndex("activeType"));
        int endpointnum = cursor.getInt(cursor.getColumnIndex("endpointNum"));
        int actualNum = cursor.getInt(cursor.getColumnIndex("actualNum"));
        deviceJoinIn.setJoinInId(joininId);
        deviceJoinIn.setExtAddr(extAddr);
        deviceJoinIn.setCapabilities(capabilities);
        deviceJoinIn.setActiveType(activetype);
        deviceJoinIn.setEndpointNum(endpointnum);
        deviceJoinIn.setActualNum(actualNum);
        return deviceJoinIn;
    }
}
