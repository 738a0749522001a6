/*
 * Single shared instance that lists the message classes stored for a family, sorted by type
 * ascending.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.MessageType;

import java.util.List;

/**
 * The message classes a family has messages of (messageType table).
 */
public class MessageTypeManager extends BaseDao {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static MessageTypeManager instance = new MessageTypeManager();

    private MessageTypeManager() {
        tableName = "messageType";
        boClass = MessageType.class;
    }

    public static MessageTypeManager getInstance() {
        return instance;
    }

    public List<MessageType> getMessageTypes(String familyId) {
        return queryList("familyId=? order by type asc", new String[]{familyId});
    }
}
