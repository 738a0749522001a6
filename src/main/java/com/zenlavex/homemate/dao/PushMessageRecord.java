package com.zenlavex.homemate.dao;

/**
 * Whether an info push is already stored as a message (messageCommon table).
 */
public class PushMessageRecord extends BaseDao {

    public PushMessageRecord() {
        tableName = "messageCommon";
    }

    public boolean hasRecord(String messageId) {
        return messageId != null && exists("messageCommonId=?", new String[]{messageId});
    }
}
