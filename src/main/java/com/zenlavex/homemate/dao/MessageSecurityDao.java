/*
 * Stores and reads a family's security messages: lists are saved in bulk, the newest is picked by
 * sequence, the unread check skips deleted rows, and reading the full list also marks every row of
 * the family read.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.MessageSecurity;

import java.util.List;

/**
 * The security messages of a family (messageSecurity table); readType 0 = unread.
 */
public class MessageSecurityDao extends BaseDao {

    public MessageSecurityDao() {
        tableName = "messageSecurity";
        boClass = MessageSecurity.class;
    }

    public void save(List<MessageSecurity> messages) {
        saveAll(messages);
    }

    public MessageSecurity getLatestMessage(String familyId) {
        return querySingle("familyId=? order by sequence desc", new String[]{familyId});
    }

    public boolean hasUnreadMessage(String familyId) {
        return exists("familyId=? and readType=0 and delFlag=0", new String[]{familyId});
    }

    /**
     * The family's security messages, newest first; marks them read.
     */
    public List<MessageSecurity> queryMessages(String familyId) {
        // Read before the update below, so the returned messages still carry their earlier
        // readType.
        List<MessageSecurity> messages = queryList("familyId=? order by time desc", new String[]{familyId});
        getDatabase().execSQL("update messageSecurity set readType=1 where familyId=?", new Object[]{familyId});
        return messages;
    }
}
