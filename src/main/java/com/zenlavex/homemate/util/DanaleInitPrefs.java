/*
 * Keeps one boolean, danale_init_flag, through SharedPrefs' static saveBoolean and getBoolean.
 * markInitialized only ever sets it to true.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.common.config.SharedPrefs;

/*
 * 大拿初始化配置sharedPreferences辅助类
 */
public class DanaleInitPrefs extends SharedPrefs {

    /**
     * 标记大拿SDK已初始化
     */
    public static void markInitialized() {
        saveBoolean("danale_init_flag", true);
    }

    /**
     * 判断SDK是否已初始化
     */
    public static boolean isInitialized() {
        return getBoolean("danale_init_flag");
    }
}
