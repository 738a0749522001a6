/*
 * Records per-device dryer data in "ViHome_SPF", with each key built by appending a fixed suffix
 * directly to the device uid. Wind drying stores a start time supplied by the caller. Heat drying
 * stores its close time as the current milliseconds, plus a close tag. Clearing the tag also
 * zeroes that time in the same commit. Getters return -1 for a null context or an empty uid and 0
 * when nothing is stored, so callers can tell bad input from an unset value.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.BuildUtils;

/**
 * 烘干机风干和加热烘干相关的信息保存
 *
 */
public class DryingPrefs {

    /**
     * 设备开启风干功能时间戳
     *
     * @param uid     设备id
     * @return 返回风干开启时间，为-1则为异常。
     */
    public static long getWindDryingTime(Context context, String uid) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // There is no separator between uid and suffix: uid "d1" gives the key
            // "d1winddrying_time".
            return sp.getLong(uid + WIND_DRYING, 0);
        }
        return -1;
    }

    /**
     * 存储设备开启风干功能时间戳。
     *
     * @param value             存储的风干开始时间
     * @param uid               设备id
     */
    public static void setWindDryingTime(Context context, long value, String uid) {
        // The value is logged before validation, so it appears in the log even when nothing is
        // saved.
        DebugLog.logger().debug("setWindDryingTime() = " + value);
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            editor.putLong(uid + WIND_DRYING, value);
            editor.commit();
        }
    }

    /**
     * 以当前时间存储设备加热干衣的关闭时间戳
     */
    public static void saveHeatDryingCloseTime(Context context,String uid) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            // This is milliseconds from System.currentTimeMillis, not the seconds used by
            // AppBackgroundTime.
            long value = System.currentTimeMillis();
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            editor.putLong(uid + HEAT_DRYING_CLOSE_TIME, value);
            editor.commit();
        }
    }

    /**
     * 获取加热设备的上次关闭时间
     */
    public static long getHeatDryingCloseTime(Context context, String uid) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // A return of 0 means no close time was recorded, or the tag was later cleared by
            // setHeatDryingCloseTag(false).
            return sp.getLong(uid + HEAT_DRYING_CLOSE_TIME, 0);
        }
        return -1;
    }

    /**
     * 设置加热干衣关闭标志，为false时同时清除关闭时间
     */
    public static void setHeatDryingCloseTag(Context context,String uid, boolean flag) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            editor.putBoolean(uid + HEAT_DRYING_CLOSE_TAG, flag);
            // With flag false, the close time is zeroed in the same editor, so tag and time change
            // in one commit. With true, any stored time is left untouched.
            if(!flag){
                editor.putLong(uid + HEAT_DRYING_CLOSE_TIME,0);
            }
            editor.commit();
        }
    }

    /**
     * 获取加热干衣关闭标志
     */
    public static boolean isHeatDryingCloseTag(Context context, String uid) {
        if (context != null && !BuildUtils.isEmpty(uid)) {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sp.getBoolean(uid + HEAT_DRYING_CLOSE_TAG, false);
        }
        return false;
    }

    private static final String name = "ViHome_SPF";
    private static final String WIND_DRYING = "winddrying_time";
    private static final String HEAT_DRYING_CLOSE_TIME = "heatDrying_close_time";
    private static final String HEAT_DRYING_CLOSE_TAG = "heatDrying_close_time_tag";
}
