/*
 * Reads and writes infrared command rows of the deviceIr table through one shared instance. Rows
 * are identified by deviceIrId and looked up by deviceId together with command. queryByDevice
 * returns a device's commands ordered by sequence and then by command. toValues and toDeviceIr
 * carry the shared columns through baseValues and fillFromCursor, and add the IR-specific columns
 * on top.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.DeviceIr;

import java.util.List;

/**
 * 设备红外数据操作
 * @see {@link BaseBo}
 */
public class DeviceIrDao extends BaseDao {
    /**
     * Created eagerly when the class loads; because the constructor is private, getInstance is the
     * only way to obtain it.
     */
    private static DeviceIrDao instance = new DeviceIrDao();

    @Override
    public BaseBo toBo(Cursor cursor) {
        return toDeviceIr(cursor);
    }

    @Override
    public void save(BaseBo baseBo) {
        // The generic save path always inserts a new row through save(DeviceIr).
        save((DeviceIr) baseBo);
    }

    @Override
    public ContentValues toValues(BaseBo baseBo) {
        return toValues((DeviceIr) baseBo);
    }

    public static DeviceIrDao getInstance() {
        return instance;
    }

    private DeviceIrDao() {
        tableName = "deviceIr";
    }

    /**
     * 通过设备id和命令查询对象信息，并创建对象
     * @param deviceId
     * @param command
     * @see {@link DeviceIr}
     * @return
     */
    public DeviceIr queryByDeviceAndCommand(String deviceId, String command) {
        return super.queryBo(String.format("%s=? and %s=?", "deviceId", "command"),
                new String[]{deviceId, command});
    }

    /**
     * 通过设备id和命令查询按键名称
     * @param command
     * @param deviceId
     * @return
     */
    public String getKeyName(String command, String deviceId) {
        // The parameters arrive as (command, deviceId) but are bound as deviceId then command, to
        // match the order of the placeholders in the clause.
        return super.queryString("keyName", String.format("%s=? and %s=?", "deviceId", "command"),
                new String[]{deviceId, command});
    }

    /**
     * 通过对象id查询对象
     * @param deviceIrId
     * @return
     */
    public DeviceIr queryById(String deviceIrId) {
        return super.queryBo(String.format("%s=? ", "deviceIrId"), new String[]{deviceIrId});
    }

    public List<DeviceIr> queryByDevice(String deviceId) {
        // The ordering is appended to the selection string. Rows with equal sequence are ordered
        // by command, ascending.
        return super.queryList(String.format("%s=? order by %s asc, %s asc",
                "deviceId", "sequence", "command"), new String[]{deviceId});
    }

    /**
     * 通过id删除对象
     * @param deviceIrId
     */
    public void deleteById(String deviceIrId) {
        super.delete(String.format("%s=? ", "deviceIrId"), new String[]{deviceIrId});
    }

    /**
     * 保存对象
     * @param deviceIr
     * @see {@link DeviceIr}
     */
    public void save(DeviceIr deviceIr) {
        super.insert(deviceIr);
    }

    /**
     * 更新对象
     * @param deviceIr
     * @see {@link DeviceIr}
     */
    public void update(DeviceIr deviceIr) {
        super.update(deviceIr, String.format("%s=? ", "deviceIrId"),
                new String[]{deviceIr.getDeviceIrId()});
    }

    /**
     * 更新排序
     * @param deviceIrId
     * @param sequence
     */
    public void updateSequence(String deviceIrId, String sequence) {
        // Only the sequence column is written; every other column of the matched row is left
        // unchanged.
        String whereClause = String.format("%s= ?", "deviceIrId");
        String[] args = {deviceIrId};

        ContentValues values = new ContentValues();
        values.put("sequence", sequence);
        super.update(values, whereClause, args);
    }

    /**
     * 设备红外命令值对象
     * @param deviceIr
     * @see {@link DeviceIr}
     * @see {@link ContentValues}
     * @return
     */
    public ContentValues toValues(DeviceIr deviceIr) {
        ContentValues values = baseValues(deviceIr);
        values.put("deviceIrId", deviceIr.getDeviceIrId());
        values.put("deviceId", deviceIr.getDeviceId());
        values.put("command", deviceIr.getCommand());

        // keyName is put only when it is non-null. An update with a null name therefore keeps the
        // stored name, and an insert leaves that column to the table default.
        if (deviceIr.getKeyName() != null) {
            values.put("keyName", deviceIr.getKeyName());
        }
        values.put("deviceAddress", deviceIr.getDeviceAddress());
        values.put("length", deviceIr.getLength());
        values.put("ir", deviceIr.getIr());
        values.put("sequence", deviceIr.getSequence());
        return values;
    }

    /**
     * 设备红外命令对象
     * @param cursor
     * @see {@link DeviceIr}
     * @return
     */
    public DeviceIr toDeviceIr(Cursor cursor) {
        DeviceIr deviceIr = new DeviceIr();
        fillFromCursor(cursor, deviceIr);
        String deviceIrId = cursor.getString(cursor.getColumnIndex("deviceIrId"));
        String command = cursor.getString(cursor.getColumnIndex("command"));
        // The IR payload is read as raw bytes from a blob column.
        byte[] ir = cursor.getBlob(cursor.getColumnIndex("ir"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String deviceAddress = cursor.getString(cursor.getColumnIndex("deviceAddress"));
        int length = cursor.getInt(cursor.getColumnIndex("length"));
        String keyName = cursor.getString(cursor.getColumnIndex("keyName"));
        int sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
        deviceIr.setDeviceIrId(deviceIrId);
        deviceIr.setCommand(command);
        deviceIr.setIr(ir);
        deviceIr.setDeviceId(deviceId);
        deviceIr.setDeviceAddress(deviceAddress);
        deviceIr.setLength(length);
        deviceIr.setKeyName(keyName);
        deviceIr.setSequence(sequence);
        return deviceIr;
    }
}
