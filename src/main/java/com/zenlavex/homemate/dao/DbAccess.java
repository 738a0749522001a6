/*
 * Base for data access that leaves the choice of database to subclasses through getDatabase and
 * adds transaction, cursor-closing and column-reading helpers over it. The column getters return
 * "", 0 or 0L when the cursor has no column of the given name.
 */
package com.zenlavex.homemate.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.homemate.data.AppDatabaseHelper;

public abstract class DbAccess {

    /**
     * 获取数据库实例对象
     *
     * @return
     */
    public abstract SQLiteDatabase getDatabase();

    /**
     * Opens a transaction on the current database, which stays open until resetTables ends it.
     */
    protected void clearTables() {
        AppDatabaseHelper.beginTransactionSafely(getDatabase());
    }

    protected void resetTables() {
        // This ends the transaction opened by clearTables, passing true to endTransactionSafely.
        AppDatabaseHelper.endTransactionSafely(getDatabase(), true);
    }

    /**
     * 关闭游标
     *
     * @param cursor
     */
    protected void closeCursor(Cursor cursor) {
        AppDatabaseHelper.closeCursor(cursor);
    }

    protected String getStringColumn(Cursor cursor, String columnName) {
        String value = "";
        int index = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for an absent column, and that is the only case where the
        // default is kept.
        if (index != -1) {
            value = cursor.getString(index);
        }
        return value;
    }

    protected int getIntColumn(Cursor cursor, String columnName) {
        int value = 0;
        int index = cursor.getColumnIndex(columnName);
        if (index != -1) {
            value = cursor.getInt(index);
        }
        return value;
    }

    protected long getLongColumn(Cursor cursor, String columnName) {
        long value = 0L;
        int index = cursor.getColumnIndex(columnName);
        if (index != -1) {
            value = cursor.getLong(index);
        }
        return value;
    }


}
