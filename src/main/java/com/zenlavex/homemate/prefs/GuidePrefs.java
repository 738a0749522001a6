/*
 * Saves the app's current version code under "last_guide_show_version" in the shared preferences
 * file, replacing the value from any earlier call.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.util.AppUtils;

/**
 * 引导页缓存
 */
public class GuidePrefs {

    public static void saveGuideVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("last_guide_show_version", AppUtils.getVersionCode(context));
            editor.commit();
        }
    }
}
