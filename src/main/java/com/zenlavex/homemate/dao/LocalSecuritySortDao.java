/*
 * Keeps per-family, per-user, per-device entries in "localSecuritySort", with those three ids as
 * the key for update and delete. queryValidSorts returns the entries of one family and user with
 * delFlag 0, newest update first, limited to devices that still exist. save tries an update first
 * and inserts only when no row was updated.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.LocalSecuritySort;

import java.util.List;

public class LocalSecuritySortDao extends BaseDao {

    public LocalSecuritySortDao() {
        super.tableName = "localSecuritySort";
    }

    public List<LocalSecuritySort> queryValidSorts(String familyId, String userId) {
        // The subquery keeps an entry only if its device exists and the entry was updated after
        // the device was created. For example, a device created at 1000 with an entry updated at
        // 900 is left out.
        String sql = String.format("%s=? and %s=? and %s=? and %s in (%s) order by updateTime desc"
                , "familyId", "userId", "delFlag",
                tableName + ".deviceId", "select device.deviceId from device where device.deviceId=localSecuritySort.deviceId and localSecuritySort.updateTime>device.createTime");
        return super.queryList(sql, new String[]{familyId, userId, "0"});
    }

    public void deleteByFamilyUserDevice(String familyId, String userId, String deviceId) {
        super.remove(String.format("%s=? and %s=? and %s=? ", "familyId", "userId", "deviceId"), new String[]{familyId, userId, deviceId});
    }

    public int updateSort(LocalSecuritySort sort) {
        // Returns the row count from updateItem, which save uses to decide on an insert; 0 means
        // no row has this family, user and device.
        return super.updateItem(sort, String.format("%s=? and %s=? and %s=?", "familyId", "userId", "deviceId")
                , new String[]{sort.getFamilyId(), sort.getUserId(), sort.getDeviceId()});
    }

    @Override
    public void save(BaseBo item) {
        // Saving goes through updateSort, keyed by family, user and device; a new entry is inserted.
        if (updateSort((LocalSecuritySort) item) == 0) {
            insert(item);
        }
    }

    @Override
    public ContentValues toValues(BaseBo item) {
        return toSortValues((LocalSecuritySort) item);
    }

    public ContentValues toSortValues(LocalSecuritySort localSecuritySort) {
        // Only the three key ids are added on top of the base values.
        ContentValues values = super.toBaseValues(localSecuritySort);
        values.put("familyId", localSecuritySort.getFamilyId());
        values.put("userId", localSecuritySort.getUserId());
        values.put("deviceId", localSecuritySort.getDeviceId());
        return values;
    }

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return parseSort(cursor);
    }

    public LocalSecuritySort parseSort(Cursor cursor) {
        LocalSecuritySort sort = new LocalSecuritySort();
        readBaseFields(cursor, sort);
        String userId = cursor.getString(cursor.getColumnIndex("userId"));
        String familyId = cursor.getString(cursor.getColumnIndex("familyId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        sort.setUserId(userId);
        sort.setFamilyId(familyId);
        sort.setDeviceId(deviceId);
        return sort;
    }

}
