/*
 * Holds two boolean flags in the shared preferences file. Position 0 uses "halves_type" and every
 * other position uses "roller_type". Each flag reads true until resetType sets it to false.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 窗帘类型
 */

public class CurtainTypePrefs {
    public static void resetType(Context context, int mPosition) {
        SharedPreferences pref = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            // Any nonzero position, including a negative one, maps to the roller flag, in both
            // resetType and getTypeFlag.
            if (mPosition == 0) {
                editor.putBoolean("halves_type", false);
            } else {
                editor.putBoolean("roller_type", false);
            }
            editor.commit();
        }
    }

    public static boolean getTypeFlag(Context context, int mPosition) {
        SharedPreferences pref = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
        boolean flag = false;
        if (pref != null) {
            if (mPosition == 0) {
                flag = pref.getBoolean("halves_type", true);
            } else {
                flag = pref.getBoolean("roller_type", true);
            }
        }
        return flag;
    }
}
