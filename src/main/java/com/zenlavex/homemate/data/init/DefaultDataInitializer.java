package com.zenlavex.homemate.data.init;

import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.homemate.data.AppConfig;

/**
 * Default rows of a new database, after the asset scripts: app_setting.sql describes the app
 * configuration of the factory 'default', which becomes this build's factory (AppConfig), so one
 * script serves every build.
 */
public class DefaultDataInitializer {
    private static final String[] FACTORY_TABLES = {"appSetting", "appSettingLanguage", "appNaviTab",
            "appMyCenter", "appService", "appProductType"};

    public static void initialize(SQLiteDatabase db) {
        for (String table : FACTORY_TABLES) {
            db.execSQL("update " + table + " set factoryId = ? where factoryId = 'default'", new Object[]{AppConfig.AppConfig});
        }
    }
}
