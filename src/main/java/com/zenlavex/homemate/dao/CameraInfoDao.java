/*
 * Maps camera records between CameraInfo objects and the cameraInfo table, including the
 * connection url, port, type, camera uid, and login user and password. Writes go through the typed
 * save. It hands saveOrUpdate a condition on the cameraInfoId column and uses toContentValues,
 * which adds the camera columns on top of the shared base columns from toBaseValues. Reads go
 * through fromCursor, which rebuilds an object from the current cursor row with readBaseFields
 * plus the camera columns. The column names written and read must therefore stay the same in both
 * directions.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.CameraInfo;

/**
 * 摄像头信息的存取，包括摄像头的链接地址。
 */
public class CameraInfoDao extends BaseDao {

    /**
     * Sets the table name that the inherited query and save helpers work on.
     */
    public CameraInfoDao() {
        tableName = "cameraInfo";
    }

    /**
     * 保存或更新
     * Save or update.
     *
     * @param cameraInfo CameraInfo to be saved.
     */
    public void save(CameraInfo cameraInfo) {
        // The condition selects rows by cameraInfoId only, so deviceId and uid play no part in
        // deciding which row a save affects.
        String condition = String.format("%s=? ", "cameraInfoId");
        String[] params = new String[]{cameraInfo.getCameraInfoId()};
        super.saveOrUpdate(cameraInfo, condition, params);
    }


    @Override
    public void save(BaseBo baseBo) {
        // Casts to CameraInfo, so passing any other BaseBo throws ClassCastException before
        // anything is written.
        save((CameraInfo) baseBo);
    }

    /**
     * 按照uid查询Camera信息。
     * Find {@link CameraInfo} by uid.
     *
     * @param uid uid.
     * @return CameraInfo
     */
    public CameraInfo findByUid(String uid) {
        // Matches on the uid base column, not cameraUid. Whatever getSingleData returns is cast as
        // is, and no empty object is substituted when nothing matches.
        String condition = String.format("%s=?", "uid");
        String[] params = new String[]{uid};
        return (CameraInfo) super.getSingleData(condition, params);
    }

    /**
     * 将传入的CameraInfo实体对象转化为ContentValues对象的实例
     *
     * @param cameraInfo CameraInfo to be converted
     * @return ContentValues
     */
    public ContentValues toContentValues(CameraInfo cameraInfo) {
        // Starting from the base columns means uid, userName, delFlag and the two timestamps are
        // written alongside the camera fields.
        ContentValues values = toBaseValues(cameraInfo);
        values.put("cameraInfoId", cameraInfo.getCameraInfoId());
        values.put("deviceId", cameraInfo.getDeviceId());
        values.put("url", cameraInfo.getUrl());
        values.put("port", cameraInfo.getPort());
        values.put("type", cameraInfo.getType());
        values.put("cameraUid", cameraInfo.getCameraUid());
        values.put("user", cameraInfo.getUser());
        values.put("password", cameraInfo.getPassword());
        return values;
    }

    /**
     * 将传入的CameraInfo实体对象转化为ContentValues对象的实例
     *
     * @param baseBo CameraInfo to be converted
     * @return ContentValues
     */
    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((CameraInfo) baseBo);
    }

    public CameraInfo cursorToCameraInfo(Cursor cursor) {
        CameraInfo cameraInfo = new CameraInfo();
        readBaseFields(cursor, cameraInfo);
        // The camera columns are read with getColumnIndex directly, without the -1 check that the
        // readBaseFields helpers apply, so the cursor must come from a query that returns all of
        // them.
        String cameraInfoId = cursor.getString(cursor.getColumnIndex("cameraInfoId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        int port = cursor.getInt(cursor.getColumnIndex("port"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        String cameraUid = cursor.getString(cursor.getColumnIndex("cameraUid"));
        String user = cursor.getString(cursor.getColumnIndex("user"));
        String password = cursor.getString(cursor.getColumnIndex("password"));
        cameraInfo.setCameraInfoId(cameraInfoId);
        cameraInfo.setDeviceId(deviceId);
        cameraInfo.setUrl(url);
        cameraInfo.setPort(port);
        cameraInfo.setType(type);
        cameraInfo.setCameraUid(cameraUid);
        cameraInfo.setUser(user);
        cameraInfo.setPassword(password);
        return cameraInfo;
    }

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return cursorToCameraInfo(cursor);
    }

}
