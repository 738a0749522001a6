/*
 * Keeps two independent boolean download flags in the "ViHome_SPF" file: one for a download in
 * progress and one for a cached, finished download. Setters write synchronously with commit() and
 * do nothing for a null context. Getters return false for a null context or an unset flag. Neither
 * setter changes the other flag.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载App的标志
 *
 */
public class DownloadFlagPrefs {

    private static final String name = "ViHome_SPF";
    private static final String DOWNLOADING_CACHE = "zenlavex_homemate_app_downloading_cache";
    private static final String DOWNLOAD_CACHE = "zenlavex_homemate_app_download_cache";

    /**
     * 正在下载的标志
     */
    public static void setDownloading(Context context, boolean isDownloading) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            // The value is written as passed, so false overwrites the key rather than removing it.
            editor.putBoolean(DOWNLOADING_CACHE, isDownloading);
            editor.commit();
        }
    }

    /**
     * 是否正在下载，缓存标志
     */
    public static boolean isDownloading(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sp.getBoolean(DOWNLOADING_CACHE, false);
        }
        return false;
    }

    public static void setDownloadCached(Context context, boolean isDownloaded) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            // Setting this flag leaves DOWNLOADING_CACHE as it was.
            editor.putBoolean(DOWNLOAD_CACHE, isDownloaded);
            editor.commit();
        }
    }

    public static boolean isDownloadCached(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return sp.getBoolean(DOWNLOAD_CACHE, false);
        }
        return false;
    }
}
