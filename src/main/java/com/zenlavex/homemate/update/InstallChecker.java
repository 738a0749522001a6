/*
 * Reports, from the flags kept in DownloadFlagPrefs, whether an APK download is under way and has
 * not yet finished and passed its check.
 */
package com.zenlavex.homemate.update;

import android.content.Context;

import com.zenlavex.homemate.prefs.DownloadFlagPrefs;

public class InstallChecker {
    /**
     * 正在下载且尚未下载完成时返回true
     */
    public static boolean shouldInstallUpdate(Context context, UpdateInfo updateInfo) {
        return DownloadFlagPrefs.isDownloading(context) && !DownloadFlagPrefs.isDownloadCached(context);
    }
}
