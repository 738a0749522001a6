/*
 * Keeps the channel list in the channel table behind a single shared instance and answers lookups
 * by type, optionally narrowed by a name fragment, ordered by sequence. Rows are written with
 * insertData and no key condition, so nothing in this class replaces an existing channel row;
 * deleteAll removes every row of the table. toContentValues and cursorToChannel map the channel
 * id, province, city, name, type and sequence on top of the base columns.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Channel;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

public class ChannelDao extends BaseDao {

    private ChannelDao() {
        tableName = "channel";
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization runs the private constructor exactly once, even with concurrent callers.
     */
    private static final class InstanceHolder {
        private static final ChannelDao INSTANCE = new ChannelDao();
    }

    public static ChannelDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 删除表中所有数据
     */
    public void deleteAll() {
        // There is no WHERE clause, so rows are removed whatever their delFlag.
        String sql = String.format("delete from %s ", tableName);
        super.execSql(sql);
    }

    /**
     * 保存或更新
     * Save or update.
     *
     * @param channel Channel to be saved.
     */
    public void save(Channel channel) {
        // Unlike the keyed saves of the other DAOs, this passes no condition, so a channel already
        // stored with the same channelId is not looked up here.
        super.insertData(channel);
    }

    /**
     * 将传入的Channel实体对象转化为ContentValues对象的实例
     *
     * @param channel Channel to be converted
     * @return ContentValues
     */
    public ContentValues toContentValues(Channel channel) {
        ContentValues values = toBaseValues(channel);
        values.put("channelId", channel.getChannelId());//频道ID
        values.put("province", channel.getProvince());//省
        values.put("city", channel.getCity());//市
        values.put("channelName", channel.getChannelName());//频道名称
        values.put("type", channel.getType());//类型
        values.put("sequence", channel.getSequence());//顺序
        return values;
    }

    public Channel cursorToChannel(Cursor cursor) {
        Channel channel = new Channel();
        readBaseFields(cursor, channel);
        String channelId = cursor.getString(cursor.getColumnIndex("channelId"));
        String province = cursor.getString(cursor.getColumnIndex("province"));
        String city = cursor.getString(cursor.getColumnIndex("city"));
        String channelName = cursor.getString(cursor.getColumnIndex("channelName"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
        channel.setChannelId(channelId);
        channel.setProvince(province);
        channel.setCity(city);
        channel.setChannelName(channelName);
        channel.setType(type);
        channel.setSequence(sequence);
        return channel;
    }

    /**
     * 按类型查找频道，按顺序升序排列
     *
     * @param type Type of the Channel to be searched
     * @return List<Channel>
     */
    public List<Channel> findByType(int type) {
        // The ORDER BY clause is carried inside the selection text, so it takes effect only where
        // that text ends the generated query. The type is bound as a string; for example, 3
        // becomes "3".
        String selection = String.format(" %s = ? order by %s ASC ",
                "type", "sequence");
        DebugLog.getSqlLog().info(selection);
        return super.getListData(selection, new String[]{"" + type});
    }

    public List<Channel> findByTypeAndName(int type, String channelName) {
        List<Channel> channels;
        // An empty name, as StringUtil.isEmpty judges it, falls back to the plain type query with
        // the same ordering.
        if (StringUtil.isEmpty(channelName)) {
            channels = findByType(type);
        } else {
            String selection = String.format(" %s = ? and %s like ? order by %s ASC ",
                    "type", "channelName", "sequence");
            DebugLog.getSqlLog().info(selection);
            // The name is wrapped as %name%, so "news" matches any channel name containing it; a %
            // or _ inside the name also acts as a LIKE wildcard.
            channels = super.getListData(selection, new String[]{"" + type, "%" + channelName + "%"});
        }
        return channels;
    }

    @Override
    public void save(BaseBo baseBo) {
        save((Channel) baseBo);
    }

    @Override
    public ContentValues toContentValues(BaseBo baseBo) {
        return toContentValues((Channel) baseBo);
    }

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        return cursorToChannel(cursor);
    }

}
