/*
 * Holds the one SQLiteDatabase that all DAO instances share, plus helpers the subclasses build on.
 * The database is opened lazily from the application context and released under the helper's
 * transaction lock. Subclasses set tableName in their constructors; the SQL builders and
 * appendDelFlagCondition splice it into statements. toBaseValues and readBaseFields convert the
 * uid, userName, delFlag and timestamp columns common to rows. The SQL fragments ending in where
 * expect the caller to append a condition, and two static formatters turn epoch times into
 * locale-aware date strings with the weekday name.
 */
package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.util.PhoneInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DaoSupport extends DbAccess {

    /**
     * Static and volatile so every DAO sees the same connection. Null means the database has not
     * been opened yet or has been released, and openDatabase opens it again on next use.
     */
    public static volatile SQLiteDatabase database = null;
    /**
     * Set by each subclass constructor. The SQL helpers and appendDelFlagCondition read it, so it
     * must be set before any statement is built.
     */
    protected String tableName;

    public static SQLiteDatabase openDatabase(Context context) {
        // The null check is the only guard here. The first caller opens the writable database
        // through AppDatabaseHelper and logs it; later callers get the same object.
        if (database == null) {
            database = AppDatabaseHelper.getInstance(context).openWritableDatabase();
            DebugLog.getCommAlt().error("Init db");
        }
        return database;
    }

    /**
     * 释放当前数据库对象
     * 清理对象
     */
    public static void releaseDatabase() {
        // Closing and clearing under AppDatabaseHelper.transactionLock keeps the two steps
        // together for other code holding that lock. Clearing the field is what lets openDatabase
        // open a fresh connection afterwards.
        synchronized (AppDatabaseHelper.transactionLock) {
            closeDatabase();
            database = null;
        }
    }

    /**
     * 关闭数据库
     */
    public static void closeDatabase() {
        // This leaves the static field pointing at the closed object, so on its own it does not
        // make openDatabase reopen; releaseDatabase also clears the field. Close errors are
        // logged, not rethrown.
        if (database != null) {
            try {
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }

        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        // Every subclass goes through this, so all DAOs open the database with the application
        // context, never a caller's context.
        return openDatabase(ViHomeApplication.getContext());
    }

    /**
     * 格式化时间(参数为毫秒)得到星期扩展<br>
     * 示例:2013-09-05 星期四
     *
     * @param time 毫秒
     * @return
     */
    public static String formatDate(long time) {
        Date date = new Date(time);
        // The locale from PhoneInfo decides the weekday name, so the suffix changes with the
        // device language while the year-month-day part keeps its pattern.
        Locale locale = PhoneInfo.getLocale(ViHomeApplication.getContext());
        return new SimpleDateFormat("yyyy-MM-dd EEEE", locale).format(date);
    }

    /**
     * 格式化时间(参数为秒)得到星期扩展<br>
     * 若是今天，显示"",若是今年则去掉年份得到"MM-dd星期扩展",否则返回完整日期
     *
     * @param time 秒
     * @return
     */
    public static String formatRelativeDate(long time) {
        // Builds today's date as year-MM-dd with zero padding to match the pattern of formatDate;
        // for example, month 3 and day 7 give "03" and "07". Calendar.MONTH counts from 0, hence
        // the plus one.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String monthStr = month + "";
        if (month < 10) {
            monthStr = "0" + month;
        }
        String dayStr = day + "";
        if (day < 10) {
            dayStr = "0" + day;
        }

        // The input is in seconds, so it is scaled to milliseconds first; for example, 1,500
        // becomes 1,500,000.
        long millis = time * 1000L;
        String dateStr = formatDate(millis);
        String todayStr = year + "-" + monthStr + "-" + dayStr;
        // Today's date yields an empty string, and a date elsewhere in the current year loses its
        // leading "year-", leaving month, day and weekday. A date in any other year keeps the full
        // text.
        if (dateStr.contains(todayStr)) {
            dateStr = "";
        } else if (dateStr.contains(year + "")) {
            dateStr = dateStr.replace(year + "-", "");
        }
        return dateStr;
    }


    /**
     * Missing columns fall back to "" or 0 through the DbAccess getters. A null cursor or object
     * is only logged, and baseBo is left unchanged.
     */
    protected void readBaseFields(Cursor cursor, BaseBo baseBo) {
        if (cursor == null) {
            DebugLog.getCommAlt().error("cursor is null");
        } else if (baseBo == null) {
            DebugLog.getCommAlt().error("baseBo is null");
        } else {
            String uid = getStringColumn(cursor, "uid");
            String userName = getStringColumn(cursor, "userName");
            int delFlag = getIntColumn(cursor, "delFlag");
            long updateTime = getLongColumn(cursor, "updateTime");
            long createTime = getLongColumn(cursor, "createTime");

            baseBo.setCreateTime(createTime);
            baseBo.setDelFlag(delFlag);
            baseBo.setUpdateTime(updateTime);
            baseBo.setUid(uid);
            baseBo.setUserName(userName);
        }
    }

    /**
     * Reads only delFlag and the two timestamps, using the String setters for the times; uid and
     * userName are left untouched.
     */
    protected void readBaseFieldsLegacy(Cursor cursor, BaseBo baseBo) {
        if (cursor == null) {
            DebugLog.getCommAlt().error("cursor is null");
        } else if (baseBo == null) {
            DebugLog.getCommAlt().error("baseBo is null");
        } else {
            int delFlag = getIntColumn(cursor, "delFlag");
            String updateTime = getStringColumn(cursor, "updateTime");
            String createTime = getStringColumn(cursor, "createTime");

            baseBo.setCreateTime(createTime);
            baseBo.setDelFlag(delFlag);
            baseBo.setUpdateTime(updateTime);
        }
    }


    protected ContentValues toBaseValues(BaseBo baseBo) {
        ContentValues values = new ContentValues();
        // A null object yields an empty ContentValues after logging, so callers still get a
        // non-null result.
        if (baseBo == null) {
            DebugLog.getCommAlt().error("baseBo is null");
        } else {
            values.put("uid", baseBo.getUid());
            values.put("userName", baseBo.getUserName());
            values.put("delFlag", baseBo.getDelFlag());
            values.put("updateTime", baseBo.getUpdateTime());
            values.put("createTime", baseBo.getCreateTime());
        }
        return values;
    }

    /**
     * Writes only delFlag and the string forms of the two times, which are exactly the fields
     * readBaseFieldsLegacy reads back.
     */
    protected ContentValues toBaseValuesStrings(BaseBo baseBo) {
        ContentValues values = new ContentValues();
        if (baseBo == null) {
            DebugLog.getCommAlt().error("baseBo is null");
        } else {
            values.put("delFlag", baseBo.getDelFlag());
            values.put("updateTime", baseBo.getUpdateTimeString());
            values.put("createTime", baseBo.getCreateTimeString());
        }
        return values;
    }

    /**
     * 搜索表全部数据的Sql语句
     *
     * @param tableName 表名
     * @return
     */
    protected String selectAllSql(String tableName) {
        String sql = String.format("select * from %s ", tableName);
        return sql;
    }

    /**
     * 格式化查询的Sql语句，生成where句
     *
     * @param tableName 表名
     * @return
     */
    protected String selectWhereSql(String tableName) {
        // Yields "select * from T where " for table T, ready for a condition to be appended.
        String sql = String.format(selectAllSql(tableName) + "%s ", "where");
        return sql;
    }

    protected String deleteWhereSql(String whereSql) {
        // Uses this instance's tableName; for example, "x=1" on table channel gives "DELETE FROM
        // channel WHERE x=1".
        return deleteFromSql(tableName) + whereSql;
    }

    /**
     * 负责将删除标示符条件添加到查询条件中
     *
     * @param selection         查询条件
     * @param isContainsDeleted 未传入时只查询未删除的数据，传入任意值则包含已经删除的数据。
     * @return 返回的语句已经包含查询条件
     */
    protected String appendDelFlagCondition(String selection, boolean... isContainsDeleted) {
        // Any supplied flag, true or false alike, skips the filter; only an absent or null array
        // adds it. For example, table channel with selection "type = ?" becomes "channel.delFlag=
        // 0 and type = ?", and an empty selection becomes just "channel.delFlag= 0".
        if (isContainsDeleted == null || isContainsDeleted.length <= 0) {
            if (TextUtils.isEmpty(selection)) {
                selection = String.format("%s.%s= %s", tableName, "delFlag", "0");
            } else {
                selection = String.format("%s.%s= %s" + " and %s", tableName, "delFlag", "0", selection);
            }
        }
        return selection;
    }


    /**
     * 搜索表总数的Sql
     *
     * @param tableName 表名
     * @return
     */
    protected String countSql(String tableName) {
        String sql = String.format("select count(*) from %s where ", tableName);
        return sql;
    }

    protected String countColumnSql(String fieldName, String tableName) {
        String sql = String.format("select count(%s) from %s where ", fieldName, tableName);
        return sql;
    }

    /**
     * 格式化Sql
     *
     * @param column 字段名
     * @return
     */
    protected String maxColumnSql(String column, String tableName) {
        String sql = String.format("select max(%s) from %s where ", column, tableName);
        return sql;
    }

    /**
     * 格式化查询字段的Sql语句
     *
     * @param column    字段名
     * @param tableName 表名
     * @return
     */
    protected String selectColumnSql(String tableName, String column) {
        String sql = String.format("select %s from %s where ", column, tableName);
        return sql;
    }

    /**
     * 格式化删除的Sql语句
     *
     * @param tableName 表名
     * @return
     */
    protected String deleteFromSql(String tableName) {
        String sql = String.format("DELETE FROM %s WHERE ", tableName);
        return sql;
    }

    /**
     * 所有字段是否都不为null
     */
    protected boolean allNotNull(String[] values) {
        // A null array and an empty array both count as all not null.
        if (values != null) {
            for (String value : values) {
                if (value == null) {
                    return false;
                }
            }
        }
        return true;
    }

    protected boolean moveToFirst(Cursor cursor) {
        // A null cursor returns false instead of throwing, so loops can use these helpers without
        // their own null check.
        return cursor != null && cursor.moveToFirst();
    }

    protected boolean moveToNext(Cursor cursor) {
        return cursor != null && cursor.moveToNext();
    }
}
