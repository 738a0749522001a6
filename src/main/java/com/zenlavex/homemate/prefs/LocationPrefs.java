package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * The TV channel region chosen last, and when the location of a permission key was last uploaded.
 */
public class LocationPrefs {
    private static final String SPF_NAME = "app_spf2";
    private static final long UPLOAD_INTERVAL = 24 * 60 * 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * {province, city}; empty strings when none was saved.
     */
    public static String[] getChannel() {
        String province = SharedPrefs.getString("channel_province");
        String city = SharedPrefs.getString("channel_city");
        return new String[]{province == null ? "" : province, city == null ? "" : city};
    }

    public static void saveChannel(String province, String city) {
        SharedPrefs.saveString("channel_province", province);
        SharedPrefs.saveString("channel_city", city);
    }

    /**
     * True when the location for the key was never uploaded or a day has passed since.
     */
    public static boolean isUploadDue(Context context, String key) {
        return System.currentTimeMillis() - prefs(context).getLong(key + "_uploadTime", 0) > UPLOAD_INTERVAL;
    }

    public static boolean getUploadFlag(Context context, String key) {
        return prefs(context).getBoolean(key + "_uploaded", false);
    }

    /**
     * Marks the key's location as uploaded (or not) now.
     */
    public static void setUploadFlag(Context context, boolean uploaded, String key) {
        prefs(context).edit().putBoolean(key + "_uploaded", uploaded)
                .putLong(key + "_uploadTime", System.currentTimeMillis()).commit();
    }
}
