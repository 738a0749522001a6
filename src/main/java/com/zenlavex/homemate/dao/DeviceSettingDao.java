/*
 * Reads per-device settings from the deviceSetting table, where a deviceId and a paramId pick out
 * one setting, and turns selected parameters into ints. findByDeviceIdAndParamId is the lookup
 * that each typed getter calls, taking the newest row by updateTime and falling back to a fixed
 * default when the row is absent. insert hands a row to BaseDao.save keyed on paramId and
 * deviceId. toContentValues and cursorToSetting define the column mapping in both directions.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.DeviceSetting;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;

import java.util.List;

public class DeviceSettingDao extends BaseDao {
    /**
     * Eagerly created shared instance, so getInstance never returns null.
     */
    private static DeviceSettingDao instance = new DeviceSettingDao();

    public static DeviceSettingDao getInstance() {
        return instance;
    }

    private DeviceSettingDao() {
        tableName = "deviceSetting";
    }

    /**
     * 根据设备id和设置的参数id查询设备设置参数
     */
    public DeviceSetting findByDeviceIdAndParamId(String deviceId, String paramId) {
        // Descending updateTime order puts the most recent row first when a device has more than
        // one row for a parameter.
        String selectSQL = String.format("%s=? and %s=? order by %s desc", "deviceId", "paramId", "updateTime");
        return (DeviceSetting) query(selectSQL, new String[]{deviceId, paramId});
    }

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return cursorToSetting(cursor);
    }

    @Override
    public void insert(BaseBo baseBo) {
        insert((DeviceSetting) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((DeviceSetting) baseBo);
    }

    public DeviceSetting cursorToSetting(Cursor cursor) {
        DeviceSetting setting = new DeviceSetting();
        readBaseFields(cursor, setting);
        // Columns are looked up by name, so the cursor must contain deviceId, paramId, paramType
        // and paramValue; paramType is read as an int and the others as text.
        setting.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
        setting.setParamId(cursor.getString(cursor.getColumnIndex("paramId")));
        setting.setParamType(cursor.getInt(cursor.getColumnIndex("paramType")));
        setting.setParamValue(cursor.getString(cursor.getColumnIndex("paramValue")));
        return setting;
    }


    /**
     * Returns 1 for a null id or a missing media_type row; otherwise the stored text is parsed,
     * and a non-numeric value throws NumberFormatException to the caller.
     */
    public int getMediaType(String mDeviceId) {
        int mediaType = 1;
        if (mDeviceId != null) {
            DeviceSetting deviceSetting = findByDeviceIdAndParamId(mDeviceId, "media_type");
            if (deviceSetting != null) {
                String paramValue = deviceSetting.getParamValue();
                mediaType = Integer.parseInt(paramValue);
            }
        }
        return mediaType;
    }

    /**
     * Same pattern as getMediaType, with 5 as the default and keep_time as the parameter.
     */
    public int getKeepTime(String mDeviceId) {
        int keepTime = 5;
        if (mDeviceId != null) {
            DeviceSetting deviceSetting = findByDeviceIdAndParamId(mDeviceId, "keep_time");
            if (deviceSetting != null) {
                String paramValue = deviceSetting.getParamValue();
                keepTime = Integer.parseInt(paramValue);
            }
        }
        return keepTime;
    }

    /**
     * 获取音量值
     *
     * @param mDeviceId 设备id
     */
    public int getVolume(String mDeviceId) {
        // 80 applies for a null id or a missing volume row; the stored value is parsed as is, with
        // no range check.
        int volume = 80;
        if (mDeviceId != null) {
            DeviceSetting deviceSetting = findByDeviceIdAndParamId(mDeviceId, "volume");
            if (deviceSetting != null) {
                String paramValue = deviceSetting.getParamValue();
                volume = Integer.parseInt(paramValue);
            }
        }
        return volume;
    }

    /**
     * 获取延时时间，未启用延时时返回0
     */
    public int getLevelDelayTime(String mDeviceId) {
        int delayTime = 0;
        if (mDeviceId != null) {
            // Only ids accepted by DeviceCapabilities.isModelE1b7Uid can have a delay; every other
            // id, and a level_delay_enable row that is missing or not enabled, gives 0.
            if (DeviceCapabilities.isModelE1b7Uid(mDeviceId)) {
                DeviceSetting deviceSetting = findByDeviceIdAndParamId(mDeviceId, "level_delay_enable");
                if (deviceSetting != null && deviceSetting.isEnable()) {
                    DeviceSetting deviceSetting1 = getInstance().findByDeviceIdAndParamId(mDeviceId, "level_delay_time");
                    if (deviceSetting1 != null) {
                        String paramTime = deviceSetting1.getParamValue();
                        // The stored level_delay_time is multiplied by ten, so a stored "3"
                        // returns 30.
                        delayTime = Integer.parseInt(paramTime) * 10;
                    }
                }
            }
        }

        return delayTime;
    }

    public int getPanelType(String mDeviceId) {
        int panelType = 0;
        // Returns 0 when no panel_type row exists; a non-numeric stored value throws
        // NumberFormatException.
        DeviceSetting deviceSetting = findByDeviceIdAndParamId(mDeviceId, "panel_type");
        if (deviceSetting != null) {
            String paramValue = deviceSetting.getParamValue();
            panelType = Integer.parseInt(paramValue);
        }
        return panelType;
    }


    /**
     * 查找所有指定ParamId的设置
     */
    public List<DeviceSetting> listByParamId(String paramId) {
        // Returns the rows for this paramId across all devices, newest first.
        String selectSQL = String.format("%s=?  order by %s desc", "paramId", "updateTime");
        return queryList(selectSQL, new String[]{paramId});
    }


    public void insert(DeviceSetting object) {
        // paramId plus deviceId is the match clause passed to BaseDao.save together with the row.
        String whereClause = String.format("%s=? and %s=?", "paramId", "deviceId");
        String[] whereArgs = {object.getParamId(), object.getDeviceId()};
        DebugLog.getData().info("insertData:" + object);
        super.save(object, whereClause, whereArgs);
    }

    public ContentValues toContentValues(DeviceSetting object) {
        ContentValues value = toBaseValues(object);
        value.put("paramId", object.getParamId());
        value.put("paramType", object.getParamType());
        value.put("paramValue", object.getParamValue());
        value.put("deviceId", object.getDeviceId());
        return value;
    }

}
