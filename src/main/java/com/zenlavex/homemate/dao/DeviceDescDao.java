/*
 * Converts rows of the deviceDesc table to DeviceDesc objects and back, and finds a description by
 * model. Writes go through save, which calls update keyed on deviceDescId and never insert. Reads
 * use raw SQL while holding AppDatabaseHelper.transactionLock, and they skip rows whose delFlag is
 * not 0. findDeviceDesc first adjusts the model string for the given device, then passes it to
 * queryByModel. queryByModel prefers a row whose source equals AppConfig.AppConfig and falls back
 * to a row with an empty source. getLastUpdateTime reports the newest updateTime found across the
 * deviceDesc, deviceLanguage and qrCode tables.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceDesc;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.TimeUtil;

/**
 * 设备描述数据操作类
 * @see {@link BaseBo}
 */
public class DeviceDescDao extends BaseDao {

    @Override
    public BaseBo toBo(Cursor cursor) {
        return toDeviceDesc(cursor);
    }

    @Override
    public void save(BaseBo baseBo) {
        // The generic save path routes to update, keyed on deviceDescId, rather than to an insert.
        update((DeviceDesc) baseBo);
    }

    @Override
    public ContentValues toValues(BaseBo baseBo) {
          return toValues((DeviceDesc) baseBo);
    }

    public DeviceDescDao() {
        // tableName is read by the raw SQL in queryByModel, getWifiFlag, getEndpointSet and
        // queryByModelCode; getLastUpdateTime names its tables directly instead.
        tableName = "deviceDesc";
    }

    /**
     * 更新设备描述数据
     * @param deviceDesc
     */
    public void update(DeviceDesc deviceDesc) {
        // Only deviceDescId is matched, so every row that shares that id receives the same values.
        super.update(deviceDesc, String.format("%s=? ", "deviceDescId"),
                new String[]{deviceDesc.getDeviceDescId()});
    }

    /**
     * 设备描述值对象
     * @param deviceDesc
     * @see {@link DeviceDesc}
     * @see {@link ContentValues}
     * @return
     */
    public ContentValues toValues(DeviceDesc deviceDesc) {
        // Starts from the shared columns built by baseCommonValues and adds only the description
        // columns; fillCommonFromCursor in toDeviceDesc reads the same shared set back.
        ContentValues values = baseCommonValues(deviceDesc);
        values.put("deviceDescId", deviceDesc.getDeviceDescId());
        values.put("source", deviceDesc.getSource());
        values.put("model", deviceDesc.getModel());
        values.put("productModel", deviceDesc.getProductModel());
        values.put("internalModel", deviceDesc.getInternalModel());
        values.put("endpointSet", deviceDesc.getEndpointSet());
        values.put("picUrl", deviceDesc.getPicUrl());
        values.put("wifiFlag", deviceDesc.getWifiFlag());
        values.put("valueAddedService", deviceDesc.getValueAddedService());
        values.put("deviceFlag", deviceDesc.getDeviceFlag());
        return values;
    }

    /**
     * 设备描述对象
     * @param cursor
     * @see {@link DeviceDesc}
     * @return
     */
    public DeviceDesc toDeviceDesc(Cursor cursor) {
        DeviceDesc deviceDesc = new DeviceDesc();
        fillCommonFromCursor(cursor, deviceDesc);

        // Each column is looked up by name, so the cursor must carry all of these columns, as the
        // "select *" queries in this class do.
        String deviceDescId = cursor.getString(cursor.getColumnIndex("deviceDescId"));
        String source = cursor.getString(cursor.getColumnIndex("source"));
        String model = cursor.getString(cursor.getColumnIndex("model"));
        String productModel = cursor.getString(cursor.getColumnIndex("productModel"));
        String internalModel = cursor.getString(cursor.getColumnIndex("internalModel"));
        String endpointSet = cursor.getString(cursor.getColumnIndex("endpointSet"));
        String picUrl = cursor.getString(cursor.getColumnIndex("picUrl"));
        int wifiFlag = cursor.getInt(cursor.getColumnIndex("wifiFlag"));
        int deviceFlag = cursor.getInt(cursor.getColumnIndex("deviceFlag"));
        int valueAddedService = cursor.getInt(cursor.getColumnIndex("valueAddedService"));
        deviceDesc.setDeviceDescId(deviceDescId);
        deviceDesc.setSource(source);
        deviceDesc.setModel(model);
        deviceDesc.setProductModel(productModel);
        deviceDesc.setInternalModel(internalModel);
        deviceDesc.setEndpointSet(endpointSet);
        deviceDesc.setPicUrl(picUrl);
        deviceDesc.setWifiFlag(wifiFlag);
        deviceDesc.setDeviceFlag(deviceFlag);
        deviceDesc.setValueAddedService(valueAddedService);
        return deviceDesc;
    }

    /**
     * 根据设备和model查询设备描述，必要时先截掉model中最后一个"V"之后的部分
     * @param device
     * @param model
     */
    public DeviceDesc findDeviceDesc(Device device, String model) {
        // For a device type that DeviceTypeUtil marks as versioned, the model is cut just after
        // its last "V", keeping the V. For example, "X1V2" gives lastIndexOf 2 and becomes "X1V".
        // A model with no "V" is left unchanged.
        if (!TextUtils.isEmpty(model) && DeviceTypeUtil.isModelWithVersion(device.getDeviceType()) && model.contains("V")) {
            model = model.substring(0, model.lastIndexOf("V") + 1);
        }else if (TextUtils.isEmpty(model) && device.getDeviceType() == 14
                && device.getExtAddr().startsWith("VIEW")) {
            // This case applies only when the model is empty, the device type is 14 and extAddr
            // starts with "VIEW"; a fixed model key is then used instead.
            model = "bcec7653260b4e98b0e653e0a79d83db";
        }
        // If the model is still empty at this point, queryByModel returns null without touching
        // the database.
        return queryByModel(model);
    }

    /**
     * 查询设备描述对象，并创建对象
     * @param model
     * @return
     */
    public DeviceDesc queryByModel(String model) {
        DeviceDesc deviceDesc = null;
        if (!TextUtils.isEmpty(model)) {
            // A model containing "E10" anywhere, such as "AE10X", is replaced as a whole by a
            // fixed key before the lookup.
            if (model.contains("E10")) {
                model = "7f831d28984a456698dce9372964caf3";
            }
            // Holds the shared lock and a single transaction so that both the preferred lookup and
            // the fallback lookup run as one unit.
            synchronized (AppDatabaseHelper.transactionLock) {
                beginTransaction();
                Cursor cursor = null;
                try {
                    String sql = "select * from " + tableName + " where model = ? and source = ? and delFlag = 0";
                    // First pass: a row whose source equals AppConfig.AppConfig.
                    cursor = getDatabase().rawQuery(sql, new String[]{model, AppConfig.AppConfig});
                    if (cursor.moveToFirst()) {
                        deviceDesc = toDeviceDesc(cursor);
                    }else {
                        // The first cursor is closed before the variable is reused, because the
                        // finally block only closes the cursor that is assigned last.
                        closeCursor(cursor);
                        // Fallback pass: the same model with an empty source.
                        cursor = getDatabase().rawQuery(sql, new String[]{model, ""});
                        if (cursor.moveToFirst()) {
                            deviceDesc = toDeviceDesc(cursor);
                        }
                    }
                } catch (Exception e) {
                    // Errors are logged and swallowed, so the caller sees null, or the row already
                    // converted before the failure.
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace( e);
                } finally {
                    closeCursor(cursor);
                    // The cursor is closed and the transaction ended whether the queries succeed
                    // or throw.
                    endTransaction();
                }
            }
        }
        return deviceDesc;
    }

    /**
     * @param model
     * @return -1：未知
     */
    public int getWifiFlag(String model) {
        // -1 is returned when the model is empty, when no live row matches, or when the query
        // throws.
        int wifiFlag = -1;
        if (!TextUtils.isEmpty(model)) {
            synchronized (AppDatabaseHelper.transactionLock) {
                Cursor cursor = null;
                try {
                    // Unlike queryByModel, there is no source filter and no transaction; the value
                    // comes from whichever matching row SQLite returns first.
                    cursor = getDatabase().rawQuery("select wifiFlag from "
                            + tableName + " where model = ? and delFlag = 0",
                            new String[]{model});
                    if (cursor.moveToFirst()) {
                        wifiFlag = cursor.getInt(cursor.getColumnIndex("wifiFlag"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace( e);
                } finally {
                    closeCursor(cursor);
                }
            }

        }
        return wifiFlag;
    }

    /**
     * 获取端点集
     * @param model
     * @return
     */
    public String getEndpointSet(String model) {
        // null is returned for an empty model, for no matching live row, or after a caught error.
        String endpointSet = null;
        if (!TextUtils.isEmpty(model)) {
            synchronized (AppDatabaseHelper.transactionLock) {
                Cursor cursor = null;
                try {
                    cursor = getDatabase().rawQuery("select endpointSet from "
                            + tableName + " where model = ? and delFlag = 0",
                            new String[]{model});
                    if (cursor.moveToFirst()) {
                        endpointSet = getString(cursor,"endpointSet");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace( e);
                } finally {
                    closeCursor(cursor);
                }
            }

        }
        return endpointSet;
    }

    /**
     * 通过数字型号查询设备描述对象
     * @param modelCode
     * @return
     */
    public DeviceDesc queryByModelCode(int modelCode) {
        DeviceDesc deviceDesc = null;
        Cursor cursor = null;
        synchronized (AppDatabaseHelper.transactionLock) {
            try {
                // The int is bound as its decimal text, for example 123 becomes "123", and
                // compared against the model column with no source filter.
                cursor = getDatabase().rawQuery("select * from " + tableName
                        + " where model = ? and delFlag = 0", new String[]{"" + modelCode});
                if (cursor.moveToFirst()) {
                    deviceDesc = toDeviceDesc(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace( e);
            } finally {
                closeCursor(cursor);
            }
        }
        return deviceDesc;
    }

    /**
     * 获取数据最新更新时间
     * 
     * @return 秒
     */
    public long getLastUpdateTime() {
        // Stays 0 if no row is read or an exception is caught.
        long milliSecond = 0;
        synchronized (AppDatabaseHelper.transactionLock) {
            try {
                beginTransaction();
                // Takes the maximum updateTime of each of the three tables, unions them, and lets
                // the outer max pick the latest overall.
                String allSql = "select max(updateTime) as updateTime from (select max(updateTime) as updateTime from deviceDesc UNION select max(updateTime) as updateTime from deviceLanguage UNION select max(updateTime) as updateTime from qrCode)";
                Cursor cursor = null;
                try {
                    cursor = getDatabase().rawQuery(allSql, new String[]{});
                    if (cursor.moveToFirst()) {
                        String lastUpdatetime = cursor.getString(0);
                        // The parsed time is divided by 1000, so the returned value is in seconds,
                        // as the doc comment states.
                        milliSecond = TimeUtil.parseDateTime(lastUpdatetime) / 1000;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace( e);
                } finally {
                    AppDatabaseHelper.closeCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace( e);
            } finally {
                endTransaction();
            }
        }
        return milliSecond;
    }

}
