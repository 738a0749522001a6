/*
 * Finds a factory's configuration row for one platform, and finds the newest updateTime across the
 * ten app configuration tables in one raw query.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.AppSetting;

/**
 * The app configuration of a factory (appSetting table, seeded from assets/app_setting.sql).
 */
public class AppSettingDao extends BaseDao {

    public AppSettingDao() {
        tableName = "appSetting";
        boClass = AppSetting.class;
        textTimes = true;
    }

    public AppSetting getAppSetting(String factoryId, String platform) {
        return querySingle("factoryId=? and platform=?", new String[]{factoryId, platform});
    }

    /**
     * The latest updateTime of the app configuration tables, or null when they are empty.
     */
    public String getLastUpdateTime() {
        // Each inner select gives one row per table, which is null when that table is empty. The
        // union merges these rows, and the outer max ignores nulls, so the result is null only
        // when all ten tables are empty.
        String sql = "select max(updateTime) from (select max(updateTime) as updateTime from appSetting"
                + " union select max(updateTime) from appSettingLanguage union select max(updateTime) from appNaviTab"
                + " union select max(updateTime) from appNaviTabLanguage union select max(updateTime) from appMyCenter"
                + " union select max(updateTime) from appMyCenterLanguage union select max(updateTime) from appService"
                + " union select max(updateTime) from appServiceLanguage union select max(updateTime) from appProductType"
                + " union select max(updateTime) from appProductTypeLanguage)";
        android.database.Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(sql, null);
            // An aggregate query always returns one row, so moveToFirst succeeds, and getString
            // gives null for a NULL value.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            closeCursor(cursor);
        }
    }
}
