/*
 * Stores localized product text in the deviceLanguage table, one row per dataId and language.
 * Unlike the IR and join-in DAOs, it has a public constructor instead of a shared instance.
 * queryWithFallback looks up the requested language first. If nothing is found and the phone's
 * language differs, according to StringUtil.isSameLanguage, it retries with the language from
 * PhoneInfo. toValues and toDeviceLanguage use the common-column helpers, the same ones
 * DeviceDescDao uses.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.DeviceLanguage;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;

/**
 * 设备多语言数据操作类
 * @see {@link BaseBo}
 */
public class DeviceLanguageDao extends BaseDao{

    @Override
    public BaseBo toBo(Cursor cursor) {
        return toDeviceLanguage(cursor);
    }

    @Override
    public void save(BaseBo baseBo) {
        save((DeviceLanguage) baseBo);
    }

    @Override
    public ContentValues toValues(BaseBo baseBo) {
        return toValues((DeviceLanguage) baseBo);
    }

    public DeviceLanguageDao(){
        tableName = "deviceLanguage";
    }

    /**
     * 通过数据id和语言查询设备多语言对象，并创建对象
     * @param dataId
     * @param language
     * @return
     */
    public DeviceLanguage queryByDataAndLanguage(String dataId,String language){
        // The clause does not mention delFlag itself, whereas queryWithFallback filters on delFlag
        // = 0 explicitly.
        return super.queryBo(String.format("%s=? and %s=? ","dataId","language")
        , new String[]{dataId,language});
    }

    /**
     * 根据dataId和language查询DeviceLanguage
     * 先根据dataId和language查询，如果查询不到且语言与手机语言不同，则根据dataId和手机语言进行查询
     * 如果查询不到，则返回null
     * @param dataId
     * @param language 当前所选语言
     */
    public DeviceLanguage queryWithFallback(String dataId,String language){
        Cursor cursor = null;
        Cursor defaultCursor = null;
        DeviceLanguage deviceLanguage = null;
        // The phone language is read once, outside the lock, and is used only for the fallback
        // query.
        final String phoneLanguage = PhoneInfo.getLanguageCodeZh();
        synchronized (AppDatabaseHelper.transactionLock) {
            try {
                String sql = "select * from " + tableName + " where dataId = ? and language = ? and delFlag = 0";

                cursor = getDatabase().rawQuery(sql, new String[]{dataId, language});
                // Example: "en" is requested and no row exists, while the phone reports "zh"; the
                // second query then uses "zh". If the phone language also counts as "en", the
                // retry is skipped and null is returned.
                if (cursor.moveToFirst()) {
                    deviceLanguage = toDeviceLanguage(cursor);
                } else if (!StringUtil.isSameLanguage(language, phoneLanguage)) {
                    defaultCursor = getDatabase().rawQuery(sql, new String[]{dataId, phoneLanguage});
                    if (defaultCursor.moveToFirst()) {
                        deviceLanguage = toDeviceLanguage(defaultCursor);
                    }
                }
            } catch (Exception e) {
                // Errors are only logged, and the method returns null or whatever was converted
                // before the failure.
                DebugLog.getComm().errorTrace( e);
            } finally {
                // Both cursors are closed here, including the fallback cursor that may never have
                // been opened.
                closeCursor(cursor);
                closeCursor(defaultCursor);
            }
        }
        return deviceLanguage;
    }


    /**
     * 保存对象
     * @param deviceLanguage
     * @see {@link DeviceLanguage}
     */
    public void save(DeviceLanguage deviceLanguage) {
        // Always inserts; this class has no update-by-id path.
        super.insert(deviceLanguage);
    }

    /**
     * 设备多语言值对象
     * @param deviceLanguage
     * @see {@link DeviceLanguage}
     * @see {@link ContentValues}
     * @return
     */
    public ContentValues toValues(DeviceLanguage deviceLanguage) {
        // Uses the common-column helper; fillCommonFromCursor in toDeviceLanguage reads the same
        // columns back.
        ContentValues values = baseCommonValues(deviceLanguage);
        values.put("deviceLanguageId", deviceLanguage.getDeviceLanguageId());
        values.put("dataId", deviceLanguage.getDataId());
        values.put("language", deviceLanguage.getLanguage());
        values.put("productName", deviceLanguage.getProductName());
        values.put("manufacturer", deviceLanguage.getManufacturer());
        values.put("defaultName", deviceLanguage.getDefaultName());
        values.put("stepInfo", deviceLanguage.getStepInfo());
        return values;
    }

    /**
     * 设备多语言对象
     * @param cursor
     * @see {@link DeviceLanguage}
     * @return
     */
    public DeviceLanguage toDeviceLanguage(Cursor cursor) {
        DeviceLanguage deviceLanguage = new DeviceLanguage();
        fillCommonFromCursor(cursor, deviceLanguage);

        // The columns are read by name, matching the keys that toValues writes, so a row saved
        // here converts back field for field.
        String deviceLanguageId = cursor.getString(cursor.getColumnIndex("deviceLanguageId"));
        String dataId = cursor.getString(cursor.getColumnIndex("dataId"));
        String language = cursor.getString(cursor.getColumnIndex("language"));
        String productName = cursor.getString(cursor.getColumnIndex("productName"));
        String manufacturer = cursor.getString(cursor.getColumnIndex("manufacturer"));
        String defaultName = cursor.getString(cursor.getColumnIndex("defaultName"));
        String stepInfo = cursor.getString(cursor.getColumnIndex("stepInfo"));

        deviceLanguage.setDeviceLanguageId(deviceLanguageId);
        deviceLanguage.setDataId(dataId);
        deviceLanguage.setLanguage(language);
        deviceLanguage.setProductName(productName);
        deviceLanguage.setManufacturer(manufacturer);
        deviceLanguage.setDefaultName(defaultName);
        deviceLanguage.setStepInfo(stepInfo);

        return deviceLanguage;
    }

}
