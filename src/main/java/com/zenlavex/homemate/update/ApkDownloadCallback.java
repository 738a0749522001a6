/*
 * Reacts to the stages of an APK download. It records downloading and cached flags in
 * DownloadFlagPrefs, drives the progress notification, and on completion stops UpdataService,
 * checks the file's MD5 and either installs the file or deletes it and shows a failure notice. The
 * flags change in a fixed order: onStart sets cached to false and downloading to true, onProgress
 * keeps downloading true below 100%, and only a verified onFinish sets cached to true and
 * downloading to false. Errors become a detailed message that is only logged, while the user sees
 * a generic failure notification.
 */
package com.zenlavex.homemate.update;

import android.content.Context;
import android.content.Intent;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.prefs.DownloadFlagPrefs;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.ToastUtil;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.NotFoundCacheError;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.io.File;
import java.util.Locale;

/**
 * 下载事件处理
 */
public class ApkDownloadCallback implements ApkDownloadListener {

    private Context context;

    public ApkDownloadCallback(Context context) {
        // Keeps the application context rather than the given one, so a callback built from a
        // service does not hold that service after it is destroyed.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onPrepare() {
        // ApkDownloader calls this when a download is requested while one is already running, so
        // it only tells the user that a download is in progress.
        ToastUtil.showToast(context.getString(R.string.zenlavex_update_downloading));
    }

    @Override
    public void onStart(int what, boolean isResume, long beforeLength, Headers headers, long allCount) {
        DebugLog.getComm().debug("what:" + what + ",isResume:" + isResume + ",beforeLength:" + beforeLength + ",allCount:" + allCount + ",headers:" + headers);
        // Clearing the cached flag before setting downloading makes
        // InstallChecker.shouldInstallUpdate report true for the whole download.
        DownloadFlagPrefs.setDownloadCached(context, false);
        DownloadFlagPrefs.setDownloading(context, true);
        // beforeLength is the number of bytes already on disk. A value of 0 marks a fresh
        // download, so the notification starts at 0%. A resumed download shows nothing new until
        // onProgress updates the notification.
        if (beforeLength <= 0) {
            UpdateNotification.showProgressNotification(context, 0, context.getString(R.string.zenlavex_update));
        }
    }

    @Override
    public void onDownloadError(int what, Exception exception) {
        try {
            String message;
            String error = context.getString(R.string.download_error);
            String desc;
            // The checks run in order, and the first matching error class picks the description.
            // Anything unmatched gets the generic text.
            if (exception instanceof ServerError) {
                desc = context.getString(R.string.download_error_server);
            } else if (exception instanceof NetworkError) {
                desc = context.getString(R.string.download_error_network);
            } else if (exception instanceof StorageReadWriteError) {
                desc = context.getString(R.string.download_error_storage);
            } else if (exception instanceof StorageSpaceNotEnoughError) {
                desc = context.getString(R.string.download_error_space);
            } else if (exception instanceof TimeoutError) {
                desc = context.getString(R.string.download_error_timeout);
            } else if (exception instanceof UnKnownHostError) {
                desc = context.getString(R.string.download_error_un_know_host);
            } else if (exception instanceof URLError) {
                desc = context.getString(R.string.download_error_url);
            } else if (exception instanceof NotFoundCacheError) {
                desc = context.getString(R.string.download_error_argument);
            } else {
                desc = context.getString(R.string.download_error_un);
            }
            // The download_error string is a format template with desc substituted into it; the
            // combined message only goes to the log.
            message = String.format(Locale.getDefault(), error, desc);
            DebugLog.getComm().error("what:" + what + ",message:" + message);
            DebugLog.getCommAlt().errorTrace(exception);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        UpdateNotification.showNotification(context, context.getString(R.string.zenlavex_update_fail));
    }

    @Override
    public void onProgress(int what, int progress, long fileCount, long speed) {
        DebugLog.getComm().debug("what:" + what + ",progress:" + progress + "%,fileCount:" + fileCount);
        UpdateNotification.showProgressNotification(context, progress, context.getString(R.string.zenlavex_update));
        // At 100% the flag is left alone, because onFinish sets the final state after the MD5
        // check.
        if (progress < 100) {
            DownloadFlagPrefs.setDownloading(context, true);
        }
    }

    @Override
    public void onFinish(final int what, String filePath) {
        DebugLog.getComm().info("Download app finish.what:" + what + ",filePath:" + filePath);
        // A null path means no file was produced. In that case nothing happens: the progress
        // notification and the service are left as they are.
        if (filePath != null) {
            UpdateNotification.cancelProgressNotification(context);
            Intent serviceIntent = new Intent(this.context, UpdataService.class);
            // Stopping UpdataService ends its network-change listening, so no further resume
            // download is queued for this file.
            context.stopService(serviceIntent);
            File apkFile = new File(filePath);
            if (AppUpdateManager.getInstance(context).checkMd5(apkFile)) {
                DebugLog.getCommAlt().debug("Start to install apk." + "file:" + apkFile + ",fileLen:" + apkFile.length());
                // If the app may already install packages, the APK is installed directly;
                // otherwise AppInstallActivity is started to obtain that permission first.
                if(AppUpdateManager.getInstance(context).canInstallPackages(context)) {
                    AppUpdateManager.getInstance(context).installApk(context, apkFile);
                } else {
                    AppUpdateManager.getInstance(context).startInstallActivity(context,apkFile);
                }
                // These flags are set after installation starts, so UpdataService treats an
                // existing file of this version as complete and does not download it again.
                DownloadFlagPrefs.setDownloadCached(context, true);
                DownloadFlagPrefs.setDownloading(context, false);
            } else {
                DebugLog.getCommAlt().warn("Md5不匹配，通知栏提示升级失败");
                // Removes the files stored under the current app version code and then the
                // downloaded file itself, so a file that failed the MD5 check is not reused by a
                // later check.
                AppUpdateManager.deleteApkFile(ViHomeApplication.getContext(), AppUtils.getVersionCode(ViHomeApplication.getContext()));
                try {
                    apkFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
                UpdateNotification.showNotification(context, context.getString(R.string.zenlavex_update_fail));
            }
        }
    }

    @Override
    public void onCancel(int what) {
        // A cancel is only logged; the flags and the notification are left unchanged.
        DebugLog.getComm().error("what:" + what);
    }

}
