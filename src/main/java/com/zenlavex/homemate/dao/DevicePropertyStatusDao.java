/*
 * Stores and reads per-device property values in the devicePropertyStatus table as a single shared
 * DAO built on BaseDao. Lookups filter by uid and property and sort by updateTime descending, so
 * the newest matching row comes first. The batch saves and updatePosition run inside a database
 * transaction while holding AppDatabaseHelper.transactionLock. An existing row gets only its value
 * column rewritten, and a row with no match goes through insert, which writes all mapped columns.
 * The BaseBo overrides cast to the typed methods, so generic BaseDao code and direct callers share
 * one column mapping in toContentValues and cursorToStatus.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.device.DevicePropertyStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePropertyStatusDao extends BaseDao {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one DAO.
     */
    private static DevicePropertyStatusDao instance = new DevicePropertyStatusDao();

    public static DevicePropertyStatusDao getInstance() {
        return instance;
    }

    private DevicePropertyStatusDao() {
        // BaseDao builds its statements against this table name, and the private constructor sets
        // it before any call can run.
        tableName = "devicePropertyStatus";
    }

    public List<DevicePropertyStatus> findByUidAndProperties(String uid, List<String> property) {
        List<DevicePropertyStatus> devicesList = new ArrayList<>();
        // A null or empty uid skips the query and returns an empty, non-null list.
        if (!TextUtils.isEmpty(uid)) {
            // Only uid is a bound argument; the property names are put into the SQL text by
            // DeviceTypeUtil.joinForInClause. Example: uid "u1" with properties a and b selects
            // u1's rows whose property is a or b, newest updateTime first.
            String selectSQL = String.format("%s= ? and %s in (%s)order by %s desc", "uid",
                    "property", DeviceTypeUtil.joinForInClause(property), "updateTime");
            devicesList = queryList(selectSQL, new String[]{uid});
        }
        return devicesList;
    }

    public DevicePropertyStatus findByUidAndProperty(String uid, String property) {
        DevicePropertyStatus devicePropertyStatus = null;
        // Returns null for an empty uid or when no row matches; the descending updateTime order
        // puts the newest of several matches first for query.
        if (!TextUtils.isEmpty(uid)) {
            String selectSQL = String.format("%s= ? And %s= ? order by %s desc", "uid",
                    "property", "updateTime");
            devicePropertyStatus = (DevicePropertyStatus) query(selectSQL, new String[]{uid, property});
        }
        return devicePropertyStatus;
    }

    public void saveByUid(List<DevicePropertyStatus> list) {
        // An empty list does nothing, and no transaction is opened.
        if (CollectionUtil.isNotEmpty(list)) {
            String whereClause = String.format("%s= ? AND %s= ? ", "uid", "property");
            // Holding the shared lock around beginTransaction keeps other writers that use the
            // same lock out of this batch, and endTransaction in finally closes the transaction
            // even if a row throws.
            synchronized (AppDatabaseHelper.transactionLock) {
                beginTransaction();
                try {
                    for (DevicePropertyStatus status : list) {
                        String[] whereArgs = {status.getUid(), status.getProperty()};
                        ContentValues value = new ContentValues();
                        // Only the value column goes into this update, so an existing row keeps
                        // its other columns.
                        value.put("value", status.getValue());
                        value.put("value", status.getValue());
                        // Rows are matched on uid plus property; a row with no match is written
                        // whole through insert(DevicePropertyStatus).
                        if (isExist(whereClause, whereArgs)) {
                            super.update(value, whereClause, whereArgs);
                        } else {
                            insert(status);
                        }
                    }
                } finally {
                    endTransaction();
                }
            }
        }
    }

    /**
     * Same batch upsert as saveByUid, but rows are matched on deviceId plus property, so two
     * devices under one uid keep separate values.
     */
    public void saveByDeviceId(List<DevicePropertyStatus> list) {
        if (CollectionUtil.isNotEmpty(list)) {
            String whereClause = String.format("%s= ? AND %s= ? ", "deviceId", "property");
            synchronized (AppDatabaseHelper.transactionLock) {
                beginTransaction();
                try {
                    for (DevicePropertyStatus status : list) {
                        String[] whereArgs = {status.getDeviceId(), status.getProperty()};
                        ContentValues value = new ContentValues();
                        value.put("value", status.getValue());
                        if (isExist(whereClause, whereArgs)) {
                            super.update(value, whereClause, whereArgs);
                        } else {
                            insert(status);
                        }
                    }
                } finally {
                    endTransaction();
                }
            }
        }
    }


    /**
     * Sets the position key inside the JSON value of the uid's music_current_song row. Example: a
     * value of {"song":"x"} with position 42000 becomes {"song":"x","position":42000}, and other
     * keys are kept.
     */
    public void updatePosition(String uid,long position) {
        String selectSQL = String.format("%s= ? AND %s= ? order by %s desc", "uid",
                "property", "updateTime");
        String whereClause = String.format("%s= ? AND %s= ?", "uid", "property");
        String[] whereArgs = {uid, "music_current_song"};
        synchronized (AppDatabaseHelper.transactionLock) {
            try {
                beginTransaction();
                // When the uid has no music_current_song row, nothing is written.
                DevicePropertyStatus status = (DevicePropertyStatus) query(selectSQL, whereArgs);
                if (status != null) {
                    try {
                        // A value that is not valid JSON throws JSONException, which is printed
                        // and skipped, so the stored row stays as it was; finally still ends the
                        // transaction.
                        JSONObject jsonObject = new JSONObject(status.getValue());
                        jsonObject.put("position",position);
                        ContentValues value = new ContentValues();
                        value.put("value", jsonObject.toString());
                        if (isExist(selectSQL, whereArgs)) {
                            super.update(value, whereClause, whereArgs);
                        } else {
                            insert(status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } finally {
                endTransaction();
            }
        }
    }



    /**
     * Passes the full row to BaseDao.save with deviceId plus property as the match clause, after
     * logging it to the data debug log.
     */
    public void insert(DevicePropertyStatus status) {
        String whereClause = String.format("%s=? and %s=?", "deviceId", "property");
        String[] whereArgs = {status.getDeviceId(), status.getProperty()};
        DebugLog.getData().info("insertData:" + status);
        super.save(status, whereClause, whereArgs);
    }

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return cursorToStatus(cursor);
    }

    @Override
    public void insert(BaseBo baseBo) {
        insert((DevicePropertyStatus) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((DevicePropertyStatus) baseBo);
    }

    /**
     * Adds the four status columns to the shared columns from toBaseValues; cursorToStatus reads
     * the same column names back, so a column renamed in one method must be renamed in the other.
     */
    public ContentValues toContentValues(DevicePropertyStatus status) {
        ContentValues value = toBaseValues(status);
        value.put("devicePropertyStatusId", status.getDevicePropertyStatusId());
        value.put("property", status.getProperty());
        value.put("value", status.getValue());
        value.put("deviceId", status.getDeviceId());
        return value;
    }

    public DevicePropertyStatus cursorToStatus(Cursor cursor) {
        DevicePropertyStatus devicePropertyStatus = new DevicePropertyStatus();
        readBaseFields(cursor, devicePropertyStatus);
        devicePropertyStatus.setDevicePropertyStatusId(getStringColumn(cursor, "devicePropertyStatusId"));
        devicePropertyStatus.setDeviceId(getStringColumn(cursor, "deviceId"));
        devicePropertyStatus.setProperty(getStringColumn(cursor, "property"));
        devicePropertyStatus.setValue(getStringColumn(cursor, "value"));
        return devicePropertyStatus;
    }
}
