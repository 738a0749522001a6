/*
 * Stores two kinds of remote-control channel in one "customChannel" table. A row is a custom
 * channel when customChannelId is set and a network channel when stbChannelId is set. The paired
 * delete and query methods tell them apart with an "is not null" test on the matching id column.
 * The class is a single shared instance reached through getInstance, and its base-class hooks
 * route rows through cursorToCustomChannel and toCustomChannelValues.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.CustomChannel;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义频道
 */
public class CustomChannelDao extends BaseDao {

    /**
     * Holder class: the JVM creates INSTANCE once, when getInstance first touches InstanceHolder.
     */
    private static final class InstanceHolder {
        private static final CustomChannelDao INSTANCE = new CustomChannelDao();
    }

    /**
     * The constructor is private, so getInstance is the only way to reach this DAO.
     */
    private CustomChannelDao() {
        tableName = "customChannel";
    }

    public static CustomChannelDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据设备id删除自定义频道
     *
     * @param deviceId 遥控器id
     */
    public void deleteByDeviceId(String deviceId) {
        // Removes every row for the device, both custom and network channels, unlike the two
        // filtered deletes below.
        deleteBy("deviceId", deviceId);
    }

    /**
     * 删除某个遥控器的自定义频道
     */
    public void deleteCustomChannels(String deviceId) {
        // The "is not null" test limits the delete to custom-channel rows and leaves
        // network-channel rows for the same device.
        String whereClause = String.format("%s = ? and %s is not null", "deviceId",
                "customChannelId");
        String[] whereArgs = {deviceId};
        deleteData(whereClause, whereArgs);
    }

    /**
     * 删除某个遥控器的网络频道
     */
    public void deleteStbChannels(String deviceId) {
        // Here the null test is on stbChannelId, so only network-channel rows are removed.
        String whereClause = String.format("%s = ? and %s is not null", "deviceId",
                "stbChannelId");
        String[] whereArgs = {deviceId};
        deleteData(whereClause, whereArgs);
    }

    public int getMaxSequence(String deviceId) {
        String whereClause = String.format("%s = ? ", "deviceId");
        String[] whereArgs = {deviceId};
        // Returns queryMax of the sequence column over all of this device's rows, both kinds
        // together.
        return super.queryMax("sequence", whereClause, whereArgs);
    }

    /**
     * 查询某个遥控器的所有自定义频道
     */
    public List<CustomChannel> getCustomChannels(String deviceId) {
        List<CustomChannel> customChannels = new ArrayList<CustomChannel>();
        // A null or empty deviceId skips the query and returns an empty list, never null.
        if (!StringUtil.isEmpty(deviceId)) {
            // Rows sort by channel and then by sequence; for example channel 5 with sequence 1
            // comes before channel 5 with sequence 2, and both come before channel 7.
            String selection = String.format("%s = ? and %s is not null order by %s asc, %s asc",
                    "deviceId", "customChannelId", "channel", "sequence");
            String[] selectionArgs = {deviceId};
            customChannels = super.queryList(selection, selectionArgs);
        }
        return customChannels;
    }

    /**
     * 查询某个遥控器的所有网络频道
     */
    public List<CustomChannel> getStbChannels(String deviceId) {
        List<CustomChannel> customChannels = new ArrayList<CustomChannel>();
        if (!StringUtil.isEmpty(deviceId)) {
            // Same shape as getCustomChannels, but it keeps the rows that carry an stbChannelId.
            String selection = String.format("%s = ? and %s is not null order by %s asc, %s asc",
                    "deviceId", "stbChannelId", "channel", "sequence");
            String[] selectionArgs = {deviceId};
            customChannels = super.queryList(selection, selectionArgs);
        }
        return customChannels;
    }

    /**
     * 保存一个自定义频道信息
     *
     * @param customChannel 自定义频道
     */
    public void saveCustomChannel(CustomChannel customChannel) {
        super.saveData(customChannel);
    }

    /**
     * 创建ContentValues对象
     *
     * @param customChannel 自定义频道
     * @return ContentValues
     */
    public ContentValues toCustomChannelValues(CustomChannel customChannel) {
        ContentValues values = toBaseValues(customChannel);
        values.put("customChannelId", customChannel.getCustomChannelId());
        values.put("deviceId", customChannel.getDeviceId());
        values.put("channelName", customChannel.getChannelName());
        values.put("channel", customChannel.getChannel());
        values.put("sequence", customChannel.getSequence());
        // Both id columns are always written, so whichever one is set decides the row's kind in
        // the filters above.
        values.put("stbChannelId", customChannel.getStbChannelId());
        return values;
    }

    /**
     * 通过游标读出自定义频道信息
     *
     * @param cursor 光标
     * @return 自定义频道
     */
    public CustomChannel cursorToCustomChannel(Cursor cursor) {
        // Base fields are read back as toCustomChannelValues writes them through toBaseValues.
        CustomChannel customChannel = new CustomChannel();
        readBaseFields(cursor, customChannel);
        String customChannelId = cursor.getString(cursor.getColumnIndex("customChannelId"));
        String stbChannelId = cursor.getString(cursor.getColumnIndex("stbChannelId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String channelName = cursor.getString(cursor.getColumnIndex("channelName"));
        int sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
        int channel = cursor.getInt(cursor.getColumnIndex("channel"));
        customChannel.setCustomChannelId(customChannelId);
        customChannel.setStbChannelId(stbChannelId);
        customChannel.setChannelName(channelName);
        customChannel.setChannel(channel);
        customChannel.setSequence(sequence);
        customChannel.setDeviceId(deviceId);
        return customChannel;
    }

    @Override
    public BaseBo readBo(Cursor cursor) {
        return cursorToCustomChannel(cursor);
    }

    @Override
    public void update(BaseBo baseBo) {
        // Unlike the other DAOs, update goes to saveData rather than to an updateData call with a
        // where clause.
        saveCustomChannel((CustomChannel) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toCustomChannelValues((CustomChannel) baseBo);
    }
}
