/*
 * Builds SQL text fragments as plain strings: an ORDER BY suffix, a WHERE clause of "column=?"
 * pairs joined with " and ", and between, greater-than and less-or-equal comparisons.
 * buildWhereClause puts its arguments in the column positions and leaves "?" for values bound
 * later. The comparison builders instead concatenate their values straight into the text.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.common.log.DebugLog;

/**
 * Description: 构建给数据库查询的sql辅助类.
 */

public class SqlUtil {


    /**
     * 排序
     *
     * @param key 排序的key
     * @return 降序
     */
    public static String orderByDesc(String key) {
        // Spaces on both sides let the result be appended directly after a where clause.
        return " order by " + key + " desc ";
    }


    /**
     * Example: buildWhereClause("uid", "deviceId") builds "%s=? and %s=?" and formats it to "uid=?
     * and deviceId=?". Null or empty arguments give "".
     */
    public static String buildWhereClause(Object... selectionArgs) {
        String whereClause = "";
        if (!CollectionUtil.isEmpty(selectionArgs)) {
            try {
                //按照参数的个数来构建占位符 %s
                String placeholder = buildPlaceholders(selectionArgs.length);
                //格式化
                whereClause = String.format(placeholder, selectionArgs);
            } catch (Exception e) {
                DebugLog.getUtil().errorTrace(e);
            }

        }
        return whereClause;
    }

    private static final String AND = " and ";

    //问号占位符
    private static String buildPlaceholders(int selectionArgs) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < selectionArgs; i++) {
            stringBuilder.append("%s=?");
            stringBuilder.append(AND);
        }
        // Removes the trailing " and ". The count must be at least 1, which buildWhereClause
        // ensures by checking for emptiness first.
        return stringBuilder.substring(0, stringBuilder.length() - AND.length());
    }


    /**
     * 构建BETWEEN AND 查询sql
     * 例如 "MValue between 8 and 10" 等价于 "MValue >= 8 and MValue <= 10"
     *
     * @param name  查询字段名字
     * @param lower 起始值
     * @param upper 结束值
     */
    public static String betweenClause(String name, Object lower, Object upper) {
        StringBuilder sqlBuilder = new StringBuilder();
        try {
            // lower and upper are appended through String.valueOf, so strings are unquoted and
            // null becomes "null".
            sqlBuilder.append(name)
                    .append(" between ")
                    .append(lower)
                    .append(" and ")
                    .append(upper);
        } catch (Exception e) {
            DebugLog.getUtil().errorTrace(e);
        }
        DebugLog.getUtil().debug("the between SelectSql is:" + sqlBuilder);
        return sqlBuilder.toString();
    }

    /**
     * 构建> 查询sql
     *
     * @param name 查询字段名字
     */
    public static String greaterThanClause(String name, long time) {
        StringBuilder sqlBuilder = new StringBuilder();
        try {
            // Example: greaterThanClause("time", 100) gives "time > 100", without the padding that
            // orderByDesc adds.
            sqlBuilder.append(name)
                    .append(" > ")
                    .append(time);
        } catch (Exception e) {
            DebugLog.getUtil().errorTrace(e);
        }
        DebugLog.getUtil().debug("the greater SelectSql is:" + sqlBuilder);
        return sqlBuilder.toString();
    }

    /**
     * 构建<= sql
     *
     * @param name 查询字段名字
     */
    public static String lessOrEqualClause(String name, long time) {
        StringBuilder sqlBuilder = new StringBuilder();
        try {
            sqlBuilder.append(name)
                    .append(" <= ")
                    .append(time);
        } catch (Exception e) {
            DebugLog.getUtil().errorTrace(e);
        }
        DebugLog.getUtil().debug("the greater SelectSql is:" + sqlBuilder);
        return sqlBuilder.toString();
    }
}
