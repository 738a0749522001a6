package com.zenlavex.homemate.dao;

import android.content.ContentValues;

import com.zenlavex.homemate.bo.DistributionBoxData;

/**
 * Last power readings of distribution boxes (distributionBoxData table, one row per deviceId),
 * written from property reports of types 64 and 104.
 */
public class PowerStatusDao extends BaseDao {
    private static PowerStatusDao instance = new PowerStatusDao();

    private PowerStatusDao() {
        tableName = "distributionBoxData";
        boClass = DistributionBoxData.class;
    }

    public static PowerStatusDao getInstance() {
        return instance;
    }

    /**
     * Sets one reading (a column of the table) of the device, adding its row when missing.
     */
    public void update(String deviceId, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        write(deviceId, values);
    }

    /**
     * Sets the mains alarm mask with the time of the report.
     */
    public void updateWithTime(String deviceId, int value, long time) {
        ContentValues values = new ContentValues();
        values.put("mainsAlarmMask", value);
        values.put("updateTime", time);
        write(deviceId, values);
    }

    private void write(String deviceId, ContentValues values) {
        if (update(values, "deviceId=?", new String[]{deviceId}) <= 0) {
            values.put("deviceId", deviceId);
            values.put("delFlag", 0);
            getDatabase().insert(tableName, null, values);
        }
    }
}
