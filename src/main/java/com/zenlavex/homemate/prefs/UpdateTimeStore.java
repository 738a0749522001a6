/*
 * Tracks the last update time of each module in its own "zenlavex_homemate_updatetime" file, keyed
 * as "updateTime_" plus the module name. Values are stored as given and returned divided by 1000.
 * For reads and resets, the names "" and "server" are replaced by the current user id.
 * saveUpdateTime stores under the name exactly as passed. clearUpdateTimes removes every module's
 * entry at once.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.TimeUtil;

/**
 * 各种update操作的最后更新时间保存
 *
 */
public class UpdateTimeStore {

    /**
     * 保存模块最大更新时间的信息。
     */
    public static void saveUpdateTime(Context context, String moduleClassName, long time) {
        // The log text is built before the null check, so a null module name is still logged as
        // "null".
        String log = moduleClassName + "'s latest time is " + time;
        log += "[" + TimeUtil.formatDateTime(time) + "]";
        DebugLog.logger().debug(log);
        if (moduleClassName != null) {
            // A non-null context is required here; there is no null check on it.
            SharedPreferences.Editor editor = context.getSharedPreferences(updatetime, Context.MODE_PRIVATE).edit();
            editor.putLong(updateTimeKey(moduleClassName), time);
            editor.commit();
        }
    }

    /**
     * 重置模块更新时间的信息。
     */
    public static void resetUpdateTime(Context context, String moduleClassName) {
        if (context == null || moduleClassName == null) {
            return;
        }
        // "" and "server" both reset the entry keyed by the current user id.
        if ("".equals(moduleClassName) || "server".equals(moduleClassName)) {
            // If there is no current user id, concatenation gives the key "updateTime_null".
            moduleClassName = UserPrefs.getCurrentUserId(context);
        }
        DebugLog.logger().error("saveKey:" + moduleClassName);
        SharedPreferences.Editor editor = context.getSharedPreferences(updatetime, Context.MODE_PRIVATE).edit();
        // Reset writes 0 instead of removing the key; getUpdateTime returns 0 either way.
        editor.putLong(updateTimeKey(moduleClassName), 0l);
        editor.commit();
    }

    /**
     * 获取模块最大更新时间的信息（秒）。
     */
    public static long getUpdateTime(Context context, String moduleClassName) {
        //最小时间
        long minTime = 0l;
        if (moduleClassName != null) {
            if ("".equals(moduleClassName) || "server".equals(moduleClassName)) {
                moduleClassName = UserPrefs.getCurrentUserId(context);
            }
            SharedPreferences sp = context.getSharedPreferences(updatetime,
                    Context.MODE_PRIVATE);
            long time = sp.getLong(updateTimeKey(moduleClassName), 0);
            String log = "get " + moduleClassName + "'s latest time is " + time;
            String timeFormat = TimeUtil.formatDateTime(time);
            log += "[" + timeFormat + "]" + ",minTime:" + minTime;
            DebugLog.logger().debug(log);
            // Integer division drops the remainder: a stored 1700000123456 becomes 1700000123.
            time = time / 1000; //毫秒数转换为秒数

            if (AppConfig.DEBUG) {
            }

            return time;
        }
        // A null module name gives 0, the same as an unset entry.
        return 0;
    }

    /**
     * 清除updatetime
     */
    public static void clearUpdateTimes(Context context) {
        // clear() empties the whole file, so every module's time, including the per-user entries,
        // reads back as 0.
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(updatetime, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
        }
    }

    private static String updateTimeKey(String moduleClassName) {
        // "DeviceModule" becomes "updateTime_DeviceModule".
        return updateTime + "_" + moduleClassName;
    }

    private static final String updatetime = "zenlavex_homemate_updatetime";
    private static final String updateTime = "updateTime";
}
