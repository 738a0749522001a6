package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.MessageLast;

/**
 * The last message of each device (messageLast table, cmd 171); time in seconds.
 */
public class MessageLastDao extends BaseDao {

    public MessageLastDao() {
        tableName = "messageLast";
        boClass = MessageLast.class;
    }

    public MessageLast getLastMessage(String uid, String deviceId) {
        return querySingle("uid=? and deviceId=? order by time desc", new String[]{uid, deviceId});
    }

    /**
     * The time of the family's newest last message, 0 when there is none.
     */
    public long getLastTime(String familyId) {
        int time = queryMax("time", "familyId=? and delFlag=0", new String[]{familyId});
        return time < 0 ? 0 : time;
    }
}
