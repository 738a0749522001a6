/*
 * Reads and writes DeviceBrand rows in the "deviceBrand" table. The lookups return only rows whose
 * delFlag is 0, filtering by one deviceType or by a set of them. Updates match on brandId. The
 * base-class hooks map rows through cursorToDeviceBrand and toDeviceBrandValues.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.DeviceBrand;
import com.zenlavex.homemate.util.DeviceTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceBrandDao extends BaseDao {

    /**
     * Inherited operations act on the table named here.
     */
    public DeviceBrandDao() {
        tableName = "deviceBrand";
    }

    /**
     * 查询
     */
    public List<DeviceBrand> getBrandsByDeviceType(int deviceType) {
        String selection = String.format("%s=? and %s=? ", "deviceType", "delFlag");
        // The delFlag argument is fixed at "0", so only rows with delFlag 0 are returned.
        String[] selectionArgs = {deviceType + "", "0"};
        return queryList(selection, selectionArgs);
    }

    /**
     * 查询
     */
    public List<DeviceBrand> getBrandsByDeviceTypes(ArrayList<Integer> deviceTypes) {
        List<DeviceBrand> deviceBrands = null;
        // A null or empty list falls back to a single-type lookup with deviceType 34.
        if (deviceTypes == null || deviceTypes.size() == 0) {
            deviceBrands = getBrandsByDeviceType(34);
        } else {
            int length = deviceTypes.size();
            int[] values = new int[length];
            for (int i = 0; i < values.length; i++) {
                // Each Integer is unboxed, so a null element in the list throws
                // NullPointerException.
                values[i] = (int) deviceTypes.get(i);
            }
            // The type values are written into the SQL text through arrayToString; only delFlag is
            // bound as a parameter.
            String selection = String.format("%s in ( " + DeviceTypeUtil.arrayToString(values) + " ) and %s=? ", "deviceType", "delFlag");
            String[] selectionArgs = {"0"};
            deviceBrands = queryList(selection, selectionArgs);
        }
        return deviceBrands;
    }

    public void updateBrand(DeviceBrand brand) {
        // Rows are matched by brandId alone.
        String where = String.format("%s=? ", "brandId");
        String[] args = {brand.getBrandId()};
        updateData(brand, where, args);
    }

    @Override
    public BaseBo readBo(Cursor cursor) {
        return cursorToDeviceBrand(cursor);
    }

    @Override
    public void update(BaseBo baseBo) {
        updateBrand((DeviceBrand) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toDeviceBrandValues((DeviceBrand) baseBo);
    }

    /**
     * 创建ContentValues对象
     *
     * @param deviceBrand DeviceBrand
     * @return ContentValues
     */
    public ContentValues toDeviceBrandValues(DeviceBrand deviceBrand) {
        // Base columns come from toBaseValues; cursorToDeviceBrand restores them with
        // readBaseFields before reading the brand columns.
        ContentValues values = toBaseValues(deviceBrand);
        values.put("brandId", deviceBrand.getBrandId());
        values.put("brandType", deviceBrand.getBrandType());
        values.put("deviceType", deviceBrand.getDeviceType());
        values.put("brandName", deviceBrand.getBrandName());
        values.put("language", deviceBrand.getLanguage());
        values.put("sequence", deviceBrand.getSequence());
        return values;
    }

    /**
     * 通过游标读出DeviceBrand对象
     *
     * @param cursor 光标
     * @return DeviceBrand对象
     */
    public DeviceBrand cursorToDeviceBrand(Cursor cursor) {
        DeviceBrand deviceBrand = new DeviceBrand();
        readBaseFields(cursor, deviceBrand);

        String brandId = cursor.getString(cursor.getColumnIndex("brandId"));
        int brandType = cursor.getInt(cursor.getColumnIndex("brandType"));
        int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
        String brandName = cursor.getString(cursor.getColumnIndex("brandName"));
        String language = cursor.getString(cursor.getColumnIndex("language"));
        int sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
        deviceBrand.setBrandId(brandId);
        deviceBrand.setBrandType(brandType);
        deviceBrand.setDeviceType(deviceType);
        deviceBrand.setBrandName(brandName);
        deviceBrand.setLanguage(language);
        deviceBrand.setSequence(sequence);
        return deviceBrand;
    }
}
