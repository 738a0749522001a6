/*
 * Reads and writes device status records in the statusRecord table through one shared instance,
 * building selections with ? placeholders for the BaseDao query, update and delete helpers. The
 * query methods filter by family and device, and by type only when a nonzero type is given. The
 * map-returning queries group rows under formatRelativeDate labels in query order. The sequence
 * helpers look for holes in a device's sequence numbers. softDeleteOlderRecords and getGapSequence
 * share the delFlag column and take AppDatabaseHelper.TRANSACTION_LOCK. toContentValues and
 * fromCursor map the same column set in both directions, on top of the base fields.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 设备状态记录相关表操作类
 */
public class StatusRecordDao extends BaseDao {

    /**
     * Created when the class loads; because the constructor is private, every caller shares this
     * one instance.
     */
    private static StatusRecordDao instance = new StatusRecordDao();

    private StatusRecordDao() {
        // The raw subqueries in findPreviousSequence and softDeleteOlderRecords also splice this
        // name into their SQL text.
        tableName = "statusRecord";
    }

    public static StatusRecordDao getInstance() {
        return instance;
    }

    /**
     * 按 messageId 逐条调用 deleteOne，返回 true 的从列表中移除，剩余的交给 deleteAll
     */
    public long deleteRecords(List<StatusRecord> userStatusLists) {
        long result = 1;
        String whereClause = String.format("%s= ? ", "messageId");
        // The caller's list is changed in place: each record whose deleteOne call returns true is
        // removed through the iterator. A null list throws NullPointerException here.
        Iterator<StatusRecord> it = userStatusLists.iterator();
        while (it.hasNext()) {
            StatusRecord status = it.next();
            String messageId = status.getMessageId();
            String[] whereArgs = {messageId};
            if (super.deleteOne(whereClause, whereArgs)) {
                it.remove();
            }
        }
        // Only records for which deleteOne did not return true reach deleteAll, and its value is
        // what the method returns. For example, three records with the first two deleted pass a
        // one-element list; the initial 1 is always overwritten.
        result = super.deleteAll(userStatusLists);
        return result;
    }

    /**
     * 根据家庭Id和设备Id查询设备状态，按sequence降序排列，并按日期分组
     *
     * @return 以日期为key的记录列表
     */
    public LinkedHashMap<String, List<StatusRecord>> getRecordMap(String familyId, String deviceId) {
        // Type 0 takes the branch with no type condition.
        return getRecordMapByType(familyId, deviceId, 0);
    }

    /**
     * 根据家庭Id和设备Id查询设备状态，按sequence降序排列，并按日期分组；type 为 0 时不按类型过滤
     *
     * @return 以日期为key的记录列表
     */
    public LinkedHashMap<String, List<StatusRecord>> getRecordMapByType(String familyId, String deviceId, int type) {
        LinkedHashMap<String, List<StatusRecord>> records = new LinkedHashMap<String, List<StatusRecord>>();
        List<StatusRecord> dayRecords = null;
        // If StringUtil.isEmpty reports either id as empty, the empty map is returned without a
        // query.
        if (!StringUtil.isEmpty(familyId) && !StringUtil.isEmpty(deviceId)) {
            String where = "";
            String[] selectArgs = null;
            // The ORDER BY travels inside the selection string. With type 0 the two placeholders
            // bind familyId and then deviceId; otherwise a third placeholder binds the type as
            // text, so 3 becomes "3".
            if (type == 0) {
                where = String.format("%s=? and %s=? order by %s desc", "familyId", "deviceId", "sequence");
                selectArgs = new String[]{familyId, deviceId};
            } else {
                where = String.format("%s=? and %s=? and %s=? order by %s desc", "familyId", "deviceId", "type", "sequence");
                selectArgs = new String[]{familyId, deviceId, type + ""};
            }

            List<StatusRecord> statusInfos = super.queryList(where, selectArgs);
            if (statusInfos != null) {
                // Elements that are not a StatusRecord are skipped.
                for (Object o : statusInfos) {
                    if (o instanceof StatusRecord) {
                        StatusRecord statusRecord = (StatusRecord) o;

                        // Each record goes under the label formatRelativeDate gives its time. The
                        // LinkedHashMap keeps labels in the order each is first seen, so rows by
                        // descending sequence 9 (label A), 8 (A), 7 (B) give {A: [9, 8], B: [7]}.
                        // A label that reappears later joins its existing list.
                        String timeStr = formatRelativeDate(statusRecord.getTime());
                        if (records.containsKey(timeStr)) {
                            dayRecords = records.get(timeStr);
                            dayRecords.add(statusRecord);
                        } else {
                            dayRecords = new ArrayList<StatusRecord>();
                            dayRecords.add(statusRecord);
                            records.put(timeStr, dayRecords);
                        }
                    }
                }
            }
        }
        return records;
    }

    /**
     * 查询设备创建之后的状态，按时间降序排列并按日期分组；limit 大于 0 时限制条数，type 为 0 时不按类型过滤
     */
    public LinkedHashMap<String, List<StatusRecord>> getLimitedRecordMap(String familyId, Device device, int limit, int type) {
        LinkedHashMap<String, List<StatusRecord>> records = new LinkedHashMap<String, List<StatusRecord>>();
        List<StatusRecord> dayRecords = null;
        // Needs a nonempty familyId and a non-null device; otherwise the empty map is returned.
        if (!StringUtil.isEmpty(familyId) && device != null) {
            String[] selectArgs = null;
            String where = "";
            // The device's createTime is written into the SQL as a literal, not bound, so
            // selectArgs hold only familyId, deviceId and, for a nonzero type, the type. Rows here
            // are ordered by time, not sequence.
            if (type == 0) {
                where = String.format("%s=? AND %s=? AND %s >= %s ORDER BY %s DESC",
                        "familyId", "deviceId",
                        "createTime", device.getCreateTime(), "time");
                // With limit 20 the clause ends in LIMIT 20 OFFSET 0, so at most 20 rows are
                // grouped across all days; a limit of 0 or less returns every matching row.
                if (limit > 0) {
                    where = String.format("%s=? AND %s=? AND %s >= %s ORDER BY %s DESC LIMIT %d OFFSET 0",
                            "familyId", "deviceId",
                            "createTime", device.getCreateTime(), "time", limit);
                }
                selectArgs = new String[]{familyId, device.getDeviceId()};
            } else {
                where = String.format("%s=? AND %s=? AND %s=? AND %s >= %s ORDER BY %s DESC",
                        "familyId", "deviceId",
                        "type", "createTime", device.getCreateTime(),
                        "time");
                if (limit > 0) {
                    where = String.format("%s=? AND %s=? AND %s=? AND %s >= %s ORDER BY %s DESC LIMIT %d OFFSET 0",
                            "familyId", "deviceId",
                            "type", "createTime", device.getCreateTime(),
                            "time", limit);
                }
                selectArgs = new String[]{familyId, device.getDeviceId(), type + ""};
            }

            List<StatusRecord> statusInfos = super.queryList(where, selectArgs);
            if (statusInfos != null) {
                int i = 0;
                for (Object o : statusInfos) {
                    if (o instanceof StatusRecord) {
                        StatusRecord statusRecord = (StatusRecord) o;
                        i++;
                        // Grouping works as in getRecordMapByType, keyed by formatRelativeDate of
                        // each record's time.
                        String timeStr = formatRelativeDate(statusRecord.getTime());
                        if (records.containsKey(timeStr)) {
                            dayRecords = records.get(timeStr);
                            dayRecords.add(statusRecord);
                        } else {
                            dayRecords = new ArrayList<StatusRecord>();
                            dayRecords.add(statusRecord);
                            records.put(timeStr, dayRecords);
                        }
                    }
                }
            }
        }
        return records;
    }

    /**
     * 在指定时间之后的未读状态（消息）
     */
    public List<StatusRecord> getRecordsSince(String familyId, Device device, long time) {

        // Stays an empty list when familyId is empty or device is null.
        List<StatusRecord> records = new ArrayList<>();
        if (!StringUtil.isEmpty(familyId) && device != null) {
            // The lower bound is the later of the device's createTime and the given time, which
            // drops records created before the device. For example, createTime 1000 with time 500
            // filters on createTime > 1000.
            time = Math.max(device.getCreateTime(), time);
            String where = String.format("%s=? and %s=? and %s > ? and %s=? order by %s desc",
                    "familyId", "deviceId",
                    "createTime", "readType",
                    "createTime");
            // readType is bound to "0", so only rows still at read type 0 come back, ordered by
            // createTime descending.
            String[] selectionArgs = new String[]{familyId, device.getDeviceId(), time + "", "0"};
            records = super.queryList(where, selectionArgs);
        }
        return records;
    }

    /**
     * 更新阅读状态
     *
     * @param messageId
     * @param readType
     */
    public void updateReadType(String messageId, int readType) {
        String whereClause = String.format("%s= ? ", "messageId");
        String[] whereArgs = {messageId};
        ContentValues values = new ContentValues();
        // Only readType is written, on every row with this messageId.
        values.put("readType", readType);
        super.update(values, whereClause, whereArgs);
    }

    /**
     * 获取设备最新的一条状态记录
     */
    public StatusRecord getLatestRecord(String familyId, Device device) {
        // The int literal 0 selects the int overload, not the one taking a long updateTime.
        return getLatestRecordByType(familyId, device, 0);
    }

    /**
     * 获取设备最新的一条状态记录；type 为 0 时不按类型过滤
     */
    public StatusRecord getLatestRecordByType(String familyId, Device device, int type) {
        StatusRecord statusRecord = null;
        // A null device is logged and yields null; familyId is not checked here.
        if (device == null) {
            DebugLog.getCommAlt().error("device is null");
            return statusRecord;
        }
        String where = "";
        String[] selectArgs = null;
        if (type == 0) {
            where = String.format("%s=? and %s=? and %s >= ? order by %s desc",
                    "familyId", "deviceId",
                    "createTime", "sequence");
            // Here the device's createTime is a bound argument rather than a literal, and rows are
            // ordered by descending sequence before querySingle picks its result.
            selectArgs = new String[]{familyId, device.getDeviceId(), device.getCreateTime() + ""};
        } else {
            where = String.format("%s=? and %s=? and %s=? and %s >= ? order by %s desc",
                    "familyId", "deviceId",
                    "type", "createTime",
                    "sequence");
            selectArgs = new String[]{familyId, device.getDeviceId(), type + "", device.getCreateTime() + ""};
        }
        // Any exception from querySingle or the cast is logged, and the method then returns null.
        try {
            statusRecord = (StatusRecord) super.querySingle(where, selectArgs, true);
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
        }
        return statusRecord;
    }

    /**
     * The device's records in the family updated after the time (milliseconds), newest first.
     */
    public List<StatusRecord> getLatestRecordByType(String familyId, Device device, long updateTime) {
        // Java picks this overload only when the third argument is a long, such as 0L. A null
        // device throws NullPointerException at getDeviceId, and unlike the int overload there is
        // no createTime bound.
        return super.queryList("familyId=? and deviceId=? and updateTime > ? order by sequence desc",
                new String[]{familyId, device.getDeviceId(), String.valueOf(updateTime)});
    }

    /**
     * 查找前一个 sequence 不存在（断档）的最大 sequence，找不到时返回 0；type 为 0 时不按类型过滤
     */
    public int findPreviousSequence(String familyId, String deviceId, int type) {
        String where;
        String[] selectArgs;
        // Appended after the ORDER BY, so only the first, highest-sequence match is read.
        String order = String.format(" LIMIT 1");
        if (type == 0) {
            // The outer conditions test each row's sequence minus one, the number just below it.
            String noIn = String.format("%s - 1", "sequence");
            // This subquery lists every sequence of the family and device; a row matches when its
            // predecessor is absent from the list.
            String selectSql = "select " + "sequence"
                    + " from " + tableName +
                    " where " + "familyId" + " = ?" +
                    " and " + "deviceId" + " = ?";


            // This subquery gives the largest sequence of the family and device. The predecessor
            // must be below it and above 0, so sequence 1 never matches.
            String lt = "select max(" + "sequence" + ") from " + tableName +
                    " where " + "familyId" + " = ?" +
                    " and " + "deviceId" + " = ?";

            String format = String.format("%s =? and " +
                            "%s =? order by %s desc",
                    "familyId",
                    "deviceId",
                    "sequence");

            where = String.format("%s not in (%s) and " +
                            "%s < (%s) and %s > 0 and " + format,
                    noIn, selectSql, noIn, lt,
                    noIn);
            // Placeholder order follows the SQL text: two for the NOT IN subquery, two for the max
            // subquery, then two for the outer filter.
            selectArgs = new String[]{familyId, deviceId, familyId, deviceId, familyId, deviceId};
        } else {
            String noIn = String.format("%s - 1", "sequence");
            String selectSql = "select " + "sequence"
                    + " from " + tableName +
                    " where " + "familyId" + " = ?" +
                    " and " + "deviceId" + " = ? ";
            // The type is spliced into both subqueries as a literal, so only the outer filter
            // binds it. That makes seven arguments, with the type last.
            selectSql += "and " + "type" + " = " + type + " ";

            String lt = "select max(" + "sequence" + ") from " + tableName +
                    " where " + "familyId" + " = ?" +
                    " and " + "deviceId" + " = ? ";
            lt += "and " + "type" + " = " + type + " ";
            String format = String.format("%s =? and " +
                            "%s =? and %s =? order by %s desc",
                    "familyId",
                    "deviceId",
                    "type",
                    "sequence");

            where = String.format("%s not in (%s) and " +
                            "%s < (%s) and %s > 0 and " + format,
                    noIn, selectSql, noIn, lt,
                    noIn);
            selectArgs = new String[]{familyId, deviceId, familyId, deviceId, familyId, deviceId, type + ""};
        }
        String columnSequence = "sequence";
        // Reads the sequence column of the matched row, which is the number after the hole, not
        // the missing one. For example, sequences 1, 2, 3, 6, 7 give 6 because 5 is absent, while
        // 1, 2, 3 match nothing.
        String sequence = super.queryColumn(columnSequence, where + order, selectArgs);

        // If the value is null or Integer.parseInt rejects it, the result stays 0.
        int result = 0;
        try {
            if (sequence != null)
                result = Integer.parseInt(sequence);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * 不按类型查找断档处的 sequence
     */
    public int getPreviousSequence(String familyId, String deviceId) {
        return findPreviousSequence(familyId, deviceId, 0);
    }

    /**
     * 根据家庭Id和设备Id删除状态记录
     */
    public void deleteByFamilyDevice(String familyId, String deviceId) {
        // Removes rows for this family and device only, through BaseDao.delete; if either id is
        // empty, nothing is called.
        if (!StringUtil.isEmpty(familyId) && !StringUtil.isEmpty(deviceId)) {
            String whereClause = String.format("%s=? and %s=?", "familyId",
                    "deviceId");
            String[] whereArgs = new String[]{familyId, deviceId};
            super.delete(whereClause, whereArgs);
        }
    }

    /**
     * 根据familyId 和deviceId,删除序列号小于最大序列号的记录，再把剩余记录标记为软删除
     */
    public void softDeleteOlderRecords(String familyId, String deviceId) {

        if (!StringUtil.isEmpty(familyId) && !StringUtil.isEmpty(deviceId)) {
            // Holding the shared lock keeps the delete and the flag update from interleaving with
            // other code that takes it; getGapSequence and softDeleteByDevice take the same lock.
            synchronized (AppDatabaseHelper.TRANSACTION_LOCK) {
                try {
                    beginTransaction();
                    // This subquery gives the largest sequence. Every row below it is deleted, so
                    // only rows carrying that maximum survive, duplicates included.
                    String format = String.format("select max (%s) from %s where %s = ?" +
                                    " and %s = ?", "sequence", tableName,
                            "familyId",
                            "deviceId"); //最大的序列号

                    String where = String.format("%s = ? and %s = ? and %s < (%s)",
                            "familyId", "deviceId",
                            "sequence", format);
                    String[] strings = {familyId, deviceId};
                    // Four arguments: the outer familyId and deviceId, then the same pair for the
                    // max subquery.
                    String[] deleteArgs = {familyId, deviceId, familyId, deviceId};
                    deleteRows(where, deleteArgs);

                    ContentValues values = new ContentValues();
                    //软删除
                    values.put("delFlag", 1);
                    String whereClause = "familyId" + "= ? and " +
                            "deviceId" + " =?";
                    // Every surviving row of the family and device gets delFlag 1. For example,
                    // sequences 4, 5, 7 leave only 7, now flagged.
                    getDatabase().update(tableName, values, whereClause, strings);
                } catch (Exception e) {
                    DebugLog.getComm().errorTrace(e);
                } finally {
                    // Runs after an exception too; exceptions above are only logged, not rethrown.
                    endTransaction();
                }
            }
        }
    }

    /**
     * 在已软删除的记录中查找sequence的断层，没有记录时返回-1
     */
    public int getGapSequence(String familyId, String deviceId) {
        int seq = -1;
        if (!StringUtil.isEmpty(familyId) && !StringUtil.isEmpty(deviceId)) {
            synchronized (AppDatabaseHelper.TRANSACTION_LOCK) {
                String where = String.format("%s=? and %s=? and %s = ? order by %s asc",
                        "familyId", "deviceId", "delFlag",
                        "sequence");
                // Only rows with delFlag 1 are read, in ascending sequence.
                String[] selectionArgs = new String[]{familyId, deviceId, String.valueOf(1)};
                List<StatusRecord> gapSeqList = super.queryList(where, selectionArgs, true);
                if (!CollectionUtil.isEmpty(gapSeqList)) {
                    // Walks neighbouring pairs and returns the lower sequence of the first pair
                    // more than 1 apart, so 3, 4, 5, 9 give 5. With no such pair the last sequence
                    // is returned, so 3, 4, 5 also give 5; equal neighbours count as no gap.
                    if (gapSeqList.size() > 1) {
                        for (int i = 0; i < gapSeqList.size() - 1; i++) {
                            StatusRecord statusRecord1 = gapSeqList.get(i);
                            StatusRecord statusRecord2 = gapSeqList.get(i + 1);
                            if ((statusRecord2.getSequence() - statusRecord1.getSequence()) > 1) {
                                seq = statusRecord1.getSequence();
                                break;
                            } else {
                                if (i == gapSeqList.size() - 2) {
                                    seq = statusRecord2.getSequence();
                                }
                            }
                        }
                    } else {
                        // A single flagged row returns its own sequence; with no flagged rows the
                        // result stays -1.
                        seq = gapSeqList.get(0).getSequence();
                    }
                }
            }
        }
        return seq;
    }

    /**
     * Sets delFlag 1 on every row of the device in any family. This runs under the shared lock but
     * with no transaction, and errors are printed and logged, not rethrown.
     */
    public void softDeleteByDevice(String deviceId) {
        if (!StringUtil.isEmpty(deviceId)) {
            synchronized (AppDatabaseHelper.TRANSACTION_LOCK) {
                try {
                    ContentValues values = new ContentValues();
                    //软删除
                    values.put("delFlag", 1);
                    String whereClause = "deviceId" + " =?";
                    String[] strings = {deviceId};
                    getDatabase().update(tableName, values, whereClause, strings);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }
        }
    }

    @Override
    public void update(BaseBo bo) {
        // Other BaseBo types are ignored. Rows are matched by messageId, so the record must carry
        // the messageId it was stored under.
        if (bo instanceof StatusRecord) {
            StatusRecord record = (StatusRecord) bo;
            String whereClause = String.format("%s=? ", "messageId");
            String[] whereArgs = {record.getMessageId()};
            super.update(bo, whereClause, whereArgs);
        }
    }

    @Override
    public ContentValues toContentValues(BaseBo bo) {
        // Base columns come from toBaseValues, and a non-StatusRecord gets only those; the columns
        // added here are the ones fromCursor reads back.
        ContentValues values = toBaseValues(bo);
        if (bo instanceof StatusRecord) {
            StatusRecord statusRecord = (StatusRecord) bo;
            values.put("messageId", statusRecord.getMessageId());
            values.put("familyId", statusRecord.getFamilyId());
            values.put("userId", statusRecord.getUserId());
            values.put("text", statusRecord.getText());
            values.put("sequence", statusRecord.getSequence());
            values.put("readType", statusRecord.getReadType());
            values.put("time", statusRecord.getTime());
            values.put("deviceId", statusRecord.getDeviceId());
            values.put("value1", statusRecord.getValue1());
            values.put("value2", statusRecord.getValue2());
            values.put("value3", statusRecord.getValue3());
            values.put("value4", statusRecord.getValue4());
            values.put("deviceType", statusRecord.getDeviceType());
            values.put("isPush", statusRecord.getIsPush());
            values.put("type", statusRecord.getType());
            values.put("classifiedSequence", statusRecord.getClassifiedSequence());
        }
        return values;
    }

    @Override
    public BaseBo fromCursor(Cursor cursor) {
        StatusRecord statusRecord = new StatusRecord();
        readBaseFields(cursor, statusRecord);

        // Columns are looked up by name, so their order in the cursor does not matter.
        String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
        int sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String userId = cursor.getString(cursor.getColumnIndex("userId"));
        String familyId = cursor.getString(cursor.getColumnIndex("familyId"));
        String text = cursor.getString(cursor.getColumnIndex("text"));
        int readType = cursor.getInt(cursor.getColumnIndex("readType"));
        int time = cursor.getInt(cursor.getColumnIndex("time"));
        int value1 = cursor.getInt(cursor.getColumnIndex("value1"));
        int value2 = cursor.getInt(cursor.getColumnIndex("value2"));
        int value3 = cursor.getInt(cursor.getColumnIndex("value3"));
        int value4 = cursor.getInt(cursor.getColumnIndex("value4"));
        int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
        int isPush = cursor.getInt(cursor.getColumnIndex("isPush"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int classifiedSequence = cursor.getInt(cursor.getColumnIndex("classifiedSequence"));

        statusRecord.setUserId(userId);
        statusRecord.setFamilyId(familyId);
        statusRecord.setMessageId(messageId);
        statusRecord.setDeviceId(deviceId);
        statusRecord.setSequence(sequence);
        statusRecord.setText(text);
        statusRecord.setReadType(readType);
        statusRecord.setTime(time);
        statusRecord.setValue1(value1);
        statusRecord.setValue2(value2);
        statusRecord.setValue3(value3);
        statusRecord.setValue4(value4);
        statusRecord.setDeviceType(deviceType);
        statusRecord.setIsPush(isPush);
        statusRecord.setType(type);
        statusRecord.setClassifiedSequence(classifiedSequence);
        return statusRecord;
    }


}
