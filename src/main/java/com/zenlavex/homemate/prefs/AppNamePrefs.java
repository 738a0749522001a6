/*
 * Stores and reads the app name under the key "app_name" through the inherited SharedPrefs
 * helpers; reading returns "" when nothing has been saved.
 */
package com.zenlavex.homemate.prefs;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * 存储App的名称
 *
 */
public class AppNamePrefs extends SharedPrefs {

    /**
     * 存储App名称
     *
     * @param appName App名称
     */
    public static void setAppName(String appName) {
        SharedPrefs.saveString("app_name", appName);
    }
    public static String getAppName() {
        return getStringOrDefault("app_name", "");
    }
}
