package com.zenlavex.homemate.dao;

import android.content.ContentValues;

import com.zenlavex.homemate.bo.MessageCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The common messages of a user in a family (messageCommon table); readType 0 = unread. sequence
 * orders them (newest highest); type is the message class of the classified lists.
 */
public class MessageManager extends BaseDao {
    private static MessageManager instance = new MessageManager();

    private MessageManager() {
        tableName = "messageCommon";
        boClass = MessageCommon.class;
    }

    public static MessageManager getInstance() {
        return instance;
    }

    public void save(List<MessageCommon> messages) {
        saveAll(messages);
    }

    public MessageCommon getLatestMessage(String userId, String familyId) {
        return querySingle("userId=? and familyId=? order by sequence desc", new String[]{userId, familyId});
    }

    public int getUnreadCount(String userId, String familyId) {
        return count("userId=? and familyId=? and readType=0 and delFlag=0", new String[]{userId, familyId});
    }

    public void markAllRead(String userId, String familyId) {
        ContentValues values = new ContentValues();
        values.put("readType", 1);
        update(values, "userId=? and familyId=?", new String[]{userId, familyId});
    }

    public void clearMessages(String userId, String familyId) {
        delete("userId=? and familyId=?", new String[]{userId, familyId});
    }

    /**
     * The messages of the info types (all when none given), newest first.
     */
    public List<MessageCommon> queryMessages(String userId, String familyId, int[] infoTypes) {
        StringBuilder where = new StringBuilder("userId=? and familyId=?");
        List<String> args = new ArrayList<>(Arrays.asList(userId, familyId));
        if (infoTypes != null && infoTypes.length > 0) {
            where.append(" and infoType in (");
            for (int i = 0; i < infoTypes.length; i++) {
                where.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(infoTypes[i]));
            }
            where.append(")");
        }
        return queryList(where + " order by sequence desc", args.toArray(new String[0]));
    }

    /**
     * The newest count messages of the type (-1: every type) newer than maxSequence (the
     * sequence saved when the list was cleared; -1 when never cleared).
     */
    public List<MessageCommon> queryNewerMessages(String userId, String familyId, int maxSequence, int type, int count) {
        return queryList("userId=? and familyId=? and (?='-1' or type=?) and sequence>? order by sequence desc limit ?",
                new String[]{userId, familyId, String.valueOf(type), String.valueOf(type), String.valueOf(maxSequence),
                        String.valueOf(count)});
    }

    /**
     * The count messages of the type (-1: every type) just older than minSequence.
     */
    public List<MessageCommon> queryOlderMessages(String userId, String familyId, int minSequence, int type, int count) {
        return queryList("userId=? and familyId=? and (?='-1' or type=?) and sequence<? order by sequence desc limit ?",
                new String[]{userId, familyId, String.valueOf(type), String.valueOf(type), String.valueOf(minSequence),
                        String.valueOf(count)});
    }
}
