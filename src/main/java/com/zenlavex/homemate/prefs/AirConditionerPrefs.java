/*
 * Stores one air-conditioner temperature per device MAC in the shared "ViHome_SPF" preferences
 * file, under the key MAC + "conditioner_temp". Reads fall back to 23 when nothing has been saved
 * for that MAC.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.util.BuildUtils;

/**
 * 空调温度缓存
 */
public class AirConditionerPrefs {

    /**
     * Returned when the request is valid but no temperature has been saved for the MAC, so a new
     * device reads 23 instead of -1.
     */
    private static final int DEFAULT_TEMPERATURE = 23;

    /**
     * 获取空调温度
     */
    public static int getConditionerTemp(Context context, String mac) {
        // A null context or an empty MAC returns -1. A valid MAC with no saved value returns
        // DEFAULT_TEMPERATURE instead.
        if (context != null && !BuildUtils.isEmpty(mac)) {
            SharedPreferences pref = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
            return pref.getInt(mac + "conditioner_temp", DEFAULT_TEMPERATURE);
        } else {
            return -1;
        }
    }

    /**
     * 保存空调温度
     * @param temp 温度
     */
    public static void setConditionerTemp(Context context, int temp,
                                          String mac) {
        if (context != null && !BuildUtils.isEmpty(mac)) {
            SharedPreferences sp = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // The key is the MAC followed directly by "conditioner_temp", e.g. "AA:BB" gives
            // "AA:BBconditioner_temp". commit() writes synchronously before returning.
            editor.putInt(mac + "conditioner_temp", temp);
            editor.commit();
        }
    }
}
