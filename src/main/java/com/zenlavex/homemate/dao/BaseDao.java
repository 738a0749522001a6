package com.zenlavex.homemate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDatabaseHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the table DAOs: row mapping hooks, generic writes and queries on {@link #tableName}.
 * <p>
 * Hooks a DAO overrides: {@link #fromCursor} (cursor row to bo), {@link #toContentValues} (bo to
 * columns) and {@link #save(BaseBo)} (how one bo is written; list writers call it through
 * saveBo). The other names here are the names the DAOs call the same things by: each delegates to
 * one implementation. Queries whose last parameter is {@code boolean... containsDeleted} only see
 * rows with delFlag 0 unless a value is passed (see {@link #appendDelFlagCondition}); the other
 * queries, counts, updates and deletes use the where clause as given. Deletes remove rows, so the
 * triggers of AppDatabaseHelper fire; synced rows marked deleted are stored with delFlag 1.
 */
public abstract class BaseDao extends DaoSupport {

    protected Context context = ViHomeApplication.getContext();

    /**
     * Set by DAOs whose bo fields are named as the table's columns (or carry the column name in
     * {@link SerializedName}): the default row mapping then copies those fields.
     */
    protected Class<? extends BaseBo> boClass;

    /**
     * True for the tables whose createTime/updateTime are text and that have no uid/userName
     * columns (the app* configuration tables): the default mapping then uses the string forms.
     */
    protected boolean textTimes;

    private static final Map<String, Map<String, Field>> FIELDS = new HashMap<>();

    // ---- row mapping hooks; a DAO overrides one name of each chain ----

    public BaseBo fromCursor(Cursor cursor) {
        return readBo(cursor);
    }

    public BaseBo readBo(Cursor cursor) {
        return toBo(cursor);
    }

    public BaseBo toBo(Cursor cursor) {
        return parseCursor(cursor);
    }

    public BaseBo parseCursor(Cursor cursor) {
        if (boClass == null) {
            throw new UnsupportedOperationException(tableName + ": no cursor mapping");
        }
        try {
            BaseBo bo = boClass.newInstance();
            if (textTimes) {
                readBaseFieldsLegacy(cursor, bo);
            } else {
                readBaseFields(cursor, bo);
            }
            Map<String, Field> fields = fieldsOf(boClass);
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field field = fields.get(cursor.getColumnName(i));
                if (field != null && !cursor.isNull(i)) {
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(bo, cursor.getString(i));
                    } else if (type == int.class) {
                        field.setInt(bo, cursor.getInt(i));
                    } else if (type == long.class) {
                        field.setLong(bo, cursor.getLong(i));
                    } else if (type == double.class) {
                        field.setDouble(bo, cursor.getDouble(i));
                    } else if (type == float.class) {
                        field.setFloat(bo, cursor.getFloat(i));
                    } else if (type == boolean.class) {
                        field.setBoolean(bo, cursor.getInt(i) != 0);
                    } else if (type == byte[].class) {
                        field.set(bo, cursor.getBlob(i));
                    }
                }
            }
            return bo;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public ContentValues toContentValues(BaseBo baseBo) {
        return toValues(baseBo);
    }

    public ContentValues toValues(BaseBo baseBo) {
        if (boClass == null) {
            throw new UnsupportedOperationException(tableName + ": no value mapping");
        }
        ContentValues values = textTimes ? toBaseValuesStrings(baseBo) : toBaseValues(baseBo);
        try {
            for (Map.Entry<String, Field> entry : fieldsOf(boClass).entrySet()) {
                Object value = entry.getValue().get(baseBo);
                if (value == null) {
                    values.putNull(entry.getKey());
                } else if (value instanceof Boolean) {
                    values.put(entry.getKey(), (Boolean) value ? 1 : 0);
                } else if (value instanceof byte[]) {
                    values.put(entry.getKey(), (byte[]) value);
                } else if (value instanceof Integer) {
                    values.put(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    values.put(entry.getKey(), (Long) value);
                } else if (value instanceof Number) {
                    values.put(entry.getKey(), ((Number) value).doubleValue());
                } else {
                    values.put(entry.getKey(), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Column name to field for the fields of the class and its superclasses below BaseBo that are
     * columns of this table.
     */
    private Map<String, Field> fieldsOf(Class<?> type) {
        String key = tableName + ":" + type.getName();
        synchronized (FIELDS) {
            Map<String, Field> cached = FIELDS.get(key);
            if (cached != null) {
                return cached;
            }
        }
        List<String> columns = readStrings("select name from pragma_table_info(?)", new String[]{tableName});
        synchronized (FIELDS) {
            Map<String, Field> fields = FIELDS.get(key);
            if (fields == null) {
                fields = new HashMap<>();
                for (Class<?> c = type; c != null && c != BaseBo.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers())) {
                            continue;
                        }
                        SerializedName name = field.getAnnotation(SerializedName.class);
                        String column = field.getName();
                        if (!columns.contains(column) && name != null) {
                            column = name.value();
                        }
                        if (columns.contains(column) && !fields.containsKey(column)) {
                            field.setAccessible(true);
                            fields.put(column, field);
                        }
                    }
                }
                // A failed read answers no columns; that is not kept, so the next call reads again.
                if (!columns.isEmpty()) {
                    FIELDS.put(key, fields);
                }
            }
            return fields;
        }
    }

    /**
     * Writes one bo the way the DAO wants it; saveAll and the other list writers call this.
     * Chain: saveBo -> save -> insert -> insert-or-replace of toContentValues.
     */
    public void saveBo(BaseBo baseBo) {
        save(baseBo);
    }

    public void save(BaseBo baseBo) {
        insert(baseBo);
    }

    public void insert(BaseBo baseBo) {
        replaceRow(baseBo);
    }

    public void update(BaseBo baseBo) {
        saveBo(baseBo);
    }

    // ---- common columns ----

    protected ContentValues baseContentValues(BaseBo baseBo) {
        return toBaseValues(baseBo);
    }

    protected ContentValues baseValues(BaseBo baseBo) {
        return toBaseValues(baseBo);
    }

    protected ContentValues toCommonValues(BaseBo baseBo) {
        return toBaseValues(baseBo);
    }

    /**
     * For the tables without uid/userName whose times are text (deviceDesc, deviceLanguage).
     */
    protected ContentValues baseCommonValues(BaseBo baseBo) {
        return toBaseValuesStrings(baseBo);
    }

    protected void fillCommonFromCursor(Cursor cursor, BaseBo baseBo) {
        readBaseFieldsLegacy(cursor, baseBo);
    }

    protected void fillBaseFields(Cursor cursor, BaseBo baseBo) {
        readBaseFields(cursor, baseBo);
    }

    protected void fillBase(Cursor cursor, BaseBo baseBo) {
        readBaseFields(cursor, baseBo);
    }

    protected void fillFromCursor(Cursor cursor, BaseBo baseBo) {
        readBaseFields(cursor, baseBo);
    }

    protected void readBaseColumns(Cursor cursor, BaseBo baseBo) {
        readBaseFields(cursor, baseBo);
    }

    protected void readCommonFields(Cursor cursor, BaseBo baseBo) {
        readBaseFields(cursor, baseBo);
    }

    protected String getString(Cursor cursor, String column) {
        return getStringColumn(cursor, column);
    }

    protected String readStringColumn(Cursor cursor, String column) {
        return getStringColumn(cursor, column);
    }

    protected int getInt(Cursor cursor, String column) {
        return getIntColumn(cursor, column);
    }

    protected int readIntColumn(Cursor cursor, String column) {
        return getIntColumn(cursor, column);
    }

    protected long getLong(Cursor cursor, String column) {
        return getLongColumn(cursor, column);
    }

    // ---- handle and transactions ----

    protected SQLiteDatabase getDb() {
        return getDatabase();
    }

    protected SQLiteDatabase database() {
        return getDatabase();
    }

    protected void beginTransaction() {
        AppDatabaseHelper.beginTransactionSafely(getDatabase());
    }

    protected void endTransaction() {
        AppDatabaseHelper.endTransactionSafely(getDatabase(), true);
    }

    protected void beginQuery() {
        beginTransaction();
    }

    protected void endQuery() {
        endTransaction();
    }

    protected void execSql(String sql, Object... args) {
        getDatabase().execSQL(sql, args);
    }

    protected boolean hasFirstRow(Cursor cursor) {
        return moveToFirst(cursor);
    }

    // ---- writes ----

    /**
     * Insert, or replace the row with the same primary key.
     */
    protected long replaceRow(BaseBo baseBo) {
        return getDatabase().insertWithOnConflict(tableName, null, toContentValues(baseBo),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    protected void saveData(BaseBo baseBo) {
        replaceRow(baseBo);
    }

    protected void insertData(BaseBo baseBo) {
        replaceRow(baseBo);
    }

    protected void insertOrUpdate(BaseBo baseBo) {
        replaceRow(baseBo);
    }

    /**
     * Updates the rows the where clause selects, or inserts the bo when none matches.
     */
    protected void saveOrUpdate(BaseBo baseBo, String where, String[] args) {
        if (update(toContentValues(baseBo), where, args) <= 0) {
            replaceRow(baseBo);
        }
    }

    protected void save(BaseBo baseBo, String where, String[] args) {
        saveOrUpdate(baseBo, where, args);
    }

    /**
     * Saves every bo through saveBo in one transaction; returns how many were given.
     */
    public <T extends BaseBo> long saveAll(List<T> list, String... unused) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        // Held across the whole transaction, as the DAOs' own transactions do, so that a query
        // under the same lock never waits for the connection this transaction holds.
        synchronized (AppDatabaseHelper.transactionLock) {
            beginTransaction();
            try {
                for (T bo : list) {
                    saveBo(bo);
                }
            } finally {
                endTransaction();
            }
        }
        return list.size();
    }

    protected <T extends BaseBo> long insertAll(List<T> list, String... unused) {
        return saveAll(list);
    }

    protected <T extends BaseBo> long insertList(List<T> list, String... unused) {
        return saveAll(list);
    }

    protected <T extends BaseBo> long saveList(List<T> list, String... unused) {
        return saveAll(list);
    }

    protected int update(ContentValues values, String where, String[] args) {
        return getDatabase().update(tableName, values, where, args);
    }

    protected int update(BaseBo baseBo, String where, String[] args) {
        return update(toContentValues(baseBo), where, args);
    }

    protected int updateRow(ContentValues values, String where, String[] args) {
        return update(values, where, args);
    }

    protected int updateRow(BaseBo baseBo, String where, String[] args) {
        return update(baseBo, where, args);
    }

    protected int updateData(ContentValues values, String where, String[] args) {
        return update(values, where, args);
    }

    protected int updateData(BaseBo baseBo, String where, String[] args) {
        return update(baseBo, where, args);
    }

    protected int updateItem(BaseBo baseBo, String where, String[] args) {
        return update(baseBo, where, args);
    }

    // ---- deletes (rows go; the triggers cascade) ----

    public int delete(String where, String[] args) {
        return getDatabase().delete(tableName, where, args);
    }

    protected int deleteRows(String where, String[] args) {
        return delete(where, args);
    }

    protected int deleteData(String where, String[] args) {
        return delete(where, args);
    }

    protected int remove(String where, String[] args) {
        return delete(where, args);
    }

    public int deleteBy(String column, String value) {
        return delete(column + "=?", new String[]{value});
    }

    public int deleteByColumn(String column, String value) {
        return deleteBy(column, value);
    }

    protected boolean deleteOne(String where, String[] args) {
        return delete(where, args) > 0;
    }

    /**
     * Stores the given bos as deleted (delFlag 1), so that rows of them synced later are known
     * as removed; returns how many were given.
     */
    protected <T extends BaseBo> long deleteAll(List<T> list) {
        if (list != null) {
            for (T bo : list) {
                bo.setDelFlag(1);
            }
        }
        return saveAll(list);
    }

    // ---- queries ----

    protected <T extends BaseBo> List<T> queryBySql(String sql, String[] args) {
        List<T> list = new ArrayList<>();
        if (args != null && java.util.Arrays.asList(args).contains(null)) {
            // a column compared with NULL matches no row (e.g. no current family yet)
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T bo = (T) fromCursor(cursor);
                list.add(bo);
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    protected <T extends BaseBo> List<T> findBySql(String sql, String[] args) {
        return queryBySql(sql, args);
    }

    protected <T extends BaseBo> List<T> queryList(String where, String[] args, boolean... containsDeleted) {
        String selection = appendDelFlagCondition(where, containsDeleted);
        String sql = selectAllSql(tableName) + (isBlank(selection) ? "" : " where " + selection);
        return queryBySql(sql, args);
    }

    protected <T extends BaseBo> List<T> findList(String where, String[] args) {
        return queryList(where, args);
    }

    protected <T extends BaseBo> List<T> getListData(String where, String[] args) {
        return queryList(where, args);
    }

    protected <T extends BaseBo> List<T> queryByWhere(String where, String[] args, boolean... containsDeleted) {
        return queryList(where, args, containsDeleted);
    }

    /**
     * The first row the where clause selects (it may carry an order by), or null.
     */
    protected <T extends BaseBo> T querySingle(String where, String[] args, boolean... containsDeleted) {
        List<T> list = queryList(where, args, containsDeleted);
        return list.isEmpty() ? null : list.get(0);
    }

    protected <T extends BaseBo> T query(String where, String[] args) {
        return querySingle(where, args);
    }

    protected <T extends BaseBo> T queryOne(String where, String[] args) {
        return querySingle(where, args);
    }

    protected <T extends BaseBo> T findOne(String where, String[] args) {
        return querySingle(where, args);
    }

    protected <T extends BaseBo> T getSingleData(String where, String[] args) {
        return querySingle(where, args);
    }

    protected <T extends BaseBo> T queryBo(String where, String[] args) {
        return querySingle(where, args);
    }

    protected <T extends BaseBo> T queryFirst(String where, String[] args, boolean... containsDeleted) {
        return querySingle(where, args, containsDeleted);
    }

    /**
     * Rows of this table joined to {@code joinedTable} on joinedTable.joinedColumn =
     * tableName.baseColumn; the where clause may name columns of both.
     */
    protected <T extends BaseBo> List<T> queryJoined(String joinedTable, String joinedColumn, String baseColumn,
                                                     String where, String[] args) {
        return queryBySql(joinSql(tableName + ".*", joinedTable, joinedColumn, baseColumn, where), args);
    }

    public List queryDevices(String joinedTable, String joinedColumn, String baseColumn, String where, String[] args) {
        return queryJoined(joinedTable, joinedColumn, baseColumn, where, args);
    }

    protected List<String> queryJoinColumn(String column, String joinedTable, String joinedColumn, String baseColumn,
                                           String where, String[] args) {
        return readStrings(joinSql(tableName + "." + column, joinedTable, joinedColumn, baseColumn, where), args);
    }

    private String joinSql(String columns, String joinedTable, String joinedColumn, String baseColumn, String where) {
        String selection = appendDelFlagCondition(where);
        return "select " + columns + " from " + tableName + " inner join " + joinedTable + " on "
                + joinedTable + "." + joinedColumn + " = " + tableName + "." + baseColumn + " where " + selection;
    }

    protected Cursor queryCursor(String tables, String columns, String where, String[] args) {
        return getDatabase().rawQuery("select " + columns + " from " + tables + " where " + where, args);
    }

    /**
     * The column of the first row the where clause selects, or null.
     */
    protected String queryColumn(String column, String where, String[] args) {
        List<String> values = readStrings(selectColumnSql(tableName, column) + where, args);
        return values.isEmpty() ? null : values.get(0);
    }

    protected String queryString(String column, String where, String[] args) {
        return queryColumn(column, where, args);
    }

    protected List<String> queryColumnList(String column, String where, String[] args, boolean... containsDeleted) {
        return readStrings(selectColumnSql(tableName, column) + appendDelFlagCondition(where, containsDeleted), args);
    }

    /**
     * The column of the first row as an int, or -1 when no row matches.
     */
    protected int queryInt(String column, String where, String[] args) {
        return readInt(selectColumnSql(tableName, column) + where, args, -1);
    }

    /**
     * -1 when no row matches.
     */
    protected int queryMax(String column, String where, String[] args) {
        return readInt(maxColumnSql(column, tableName) + where, args, -1);
    }

    /**
     * Integer.MAX_VALUE when no row matches.
     */
    protected int queryMin(String column, String where, String[] args) {
        return readInt(String.format("select min(%s) from %s where ", column, tableName) + where, args,
                Integer.MAX_VALUE);
    }

    protected int count(String where, String[] args) {
        return readInt(countSql(tableName) + where, args, 0);
    }

    protected int countRows(String where, String[] args) {
        return count(where, args);
    }

    protected boolean exists(String where, String[] args) {
        return count(where, args) > 0;
    }

    protected boolean isExist(String where, String[] args) {
        return exists(where, args);
    }

    private List<String> readStrings(String sql, String[] args) {
        List<String> values = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
        } finally {
            closeCursor(cursor);
        }
        return values;
    }

    private int readInt(String sql, String[] args, int none) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, args);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.getComm().errorTrace(e);
        } finally {
            closeCursor(cursor);
        }
        return none;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
