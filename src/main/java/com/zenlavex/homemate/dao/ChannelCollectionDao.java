/*
 * Stores channel collection entries in the channelCollection table; each entry links a device to a
 * channel id, with an HD flag and a country id. save goes through saveOrUpdate with a condition on
 * channelCollectionId. toContentValues and cursorToChannelCollection convert in the two
 * directions, and both start with the shared base columns, so their column lists must stay in
 * step.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.ChannelCollection;

public class ChannelCollectionDao extends BaseDao {


    public ChannelCollectionDao() {
        tableName = "channelCollection";
    }

    /**
     * 保存或更新
     * Save or update.
     *
     * @param channelCollection Channel collection to be saved.
     */
    public void save(ChannelCollection channelCollection) {
        // Keyed on channelCollectionId alone, so two entries for the same device and channel with
        // different ids are treated as different rows.
        String condition = String.format("%s=? ", "channelCollectionId");
        String[] params = new String[]{channelCollection.getChannelCollectionId()};
        super.saveOrUpdate(channelCollection, condition, params);
    }

    @Override
    public void save(BaseBo baseBo) {
        // Casts to ChannelCollection, so any other BaseBo throws ClassCastException before the
        // save starts.
        save((ChannelCollection) baseBo);
    }

    /**
     * 将传入的ChannelCollection实体对象转化为ContentValues对象的实例
     *
     * @param channelCollection ChannelCollection to be converted
     * @return ContentValues
     */
    public ContentValues toContentValues(ChannelCollection channelCollection) {
        ContentValues values = toBaseValues(channelCollection);
        values.put("channelCollectionId", channelCollection.getChannelCollectionId());
        values.put("deviceId", channelCollection.getDeviceId());
        values.put("channelId", channelCollection.getChannelId());
        // isHd is stored as the int the object holds, and cursorToChannelCollection reads it back
        // as an int, so no boolean conversion happens on either side.
        values.put("isHd", channelCollection.getIsHd());
        values.put("countryId", channelCollection.getCountryId());
        return values;
    }

    /**
     * 将传入的ChannelCollection实体对象转化为ContentValues对象的实例
     *
     * @param baseBo ChannelCollection to be converted
     * @return ContentValues
     */
    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((ChannelCollection) baseBo);
    }

    public ChannelCollection cursorToChannelCollection(Cursor cursor) {
        ChannelCollection channelCollection = new ChannelCollection();
        // Base fields come first through readBaseFields, which tolerates missing columns; the
        // collection columns after it are read without that check.
        readBaseFields(cursor, channelCollection);
        String channelCollectionId = cursor.getString(cursor.getColumnIndex("channelCollectionId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        int channelId = cursor.getInt(cursor.getColumnIndex("channelId"));
        int isHd = cursor.getInt(cursor.getColumnIndex("isHd"));
        String countryId = cursor.getString(cursor.getColumnIndex("countryId"));
        channelCollection.setChannelCollectionId(channelCollectionId);
        channelCollection.setDeviceId(deviceId);
        channelCollection.setChannelId(channelId);
        channelCollection.setIsHd(isHd);
        channelCollection.setCountryId(countryId);
        return channelCollection;
    }

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return cursorToChannelCollection(cursor);
    }

}
