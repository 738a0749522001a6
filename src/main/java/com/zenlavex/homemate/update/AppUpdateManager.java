/*
 * Drives the app's self-update. It asks the server for upgrade info and reports the result to one
 * registered listener. It then either installs a cached APK whose MD5 matches or starts
 * UpdataService to download a fresh one. The singleton and its ApkDownloader share the static
 * appContext, which getInstance, deleteApkFile and getApkDirectory may overwrite. They also share
 * the instance field updateInfo, which checkMd5 and the handler's start-service message read.
 * getInstance must run before setDownloadListener or queueDownload, because those use the
 * downloader it creates. APK names carry a version prefix so they can be matched and deleted by
 * version.
 */
package com.zenlavex.homemate.update;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.log.LogFileWriter;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.prefs.DownloadFlagPrefs;
import com.zenlavex.homemate.prefs.VersionPrefs;
import com.zenlavex.homemate.service.ServiceStarter;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.BuildUtils;
import com.zenlavex.homemate.util.FileUriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态更新管理类
 *
 */
public class AppUpdateManager {
    /**
     * Holds at most one listener, because addUpdateListener clears the list before adding, and
     * notifyOnUpdateResult only ever calls the first entry.
     */
    private List<UpdateListener> updateListeners = new ArrayList<>();
    /**
     * Created eagerly; getInstance only refreshes the context and lazily builds the downloader.
     */
    private static AppUpdateManager instance = new AppUpdateManager();
    /**
     * Application context used by both static and instance methods here; getInstance and
     * deleteApkFile replace it, and getApkDirectory fills it from ViHomeApplication if it is still
     * null.
     */
    private static Context appContext;
    private static ApkDownloader downloader;// 下载器

    /**
     * Last update info seen, set by notifyOnUpdateResult, startUpdateService and queueDownload;
     * checkMd5 reads the expected MD5 from this field, so it must match the file being checked.
     */
    private UpdateInfo updateInfo;

    private AppUpdateManager() {

    }

    /**
     * Keeps the application context rather than the given one, so passing an Activity does not
     * keep it referenced; the downloader is built once, with the context from the first call.
     */
    public static AppUpdateManager getInstance(Context context) {
        AppUpdateManager.appContext = context.getApplicationContext();

        if (downloader == null) {
            synchronized ("downloadLock") {
                if (downloader == null) {
                    downloader = new ApkDownloader(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * getInstance must have run first, otherwise downloader is still null.
     */
    public static void setDownloadListener(ApkDownloadListener listener) {
        if (listener == null)
            throw new NullPointerException("listener is null");
        downloader.setListener(listener);
    }

    /**
     * Uses external storage when its state is MEDIA_MOUNTED, else the app's internal files
     * directory, then appends LogFileWriter.folderName; the directory is not created here
     * (getApkFile does that) and isRemove is only logged.
     */
    public static String getApkDirectory() {
        String ess = Environment.getExternalStorageState();
        boolean isRemove = Environment.isExternalStorageRemovable();
        String apkDir;
        if (ess.equals(Environment.MEDIA_MOUNTED)) {//已安装sdcard
            apkDir = new StringBuilder()
                    .append(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append(File.separator)
                    .append(LogFileWriter.folderName).toString();
        } else {
            DebugLog.getCommAlt().warn("This phone do not install sdcard,save app on /data/user/0/pkName/files/HomeMate");
            if (appContext == null) {
                appContext = ViHomeApplication.getContext();
            }
            apkDir = new StringBuilder()
                    .append(appContext.getFilesDir().getAbsolutePath())
                    .append(File.separator)
                    .append(LogFileWriter.folderName).toString();
        }
        DebugLog.getCommAlt().debug("ess:" + ess +
                ",isRemove:" + isRemove +
                ",mSdcardPath:" + apkDir);
        return apkDir;
    }

    /**
     * Prefixes the version to the last URL path segment, e.g. url ending in /app/home.apk with
     * version 120 gives 120_home.apk; with no slash the whole URL is used, since lastIndexOf
     * returns -1.
     */
    public static String buildApkFileName(String url, long version) {
        return version + "_"
                + url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 删除指定版本号的安装包
     */
    public static boolean deleteApkFile(Context context, int newVerCode) {
        // Deletes only the first .apk whose name starts with the version code plus an underscore
        // and clears the new-version flag; returns true even if the delete fails, and false when
        // the directory or a matching file is missing.
        appContext = context.getApplicationContext();

        String savePath = getApkDirectory();
        File fileDir = new File(savePath);
        if (fileDir.exists()) {
            File[] files = fileDir
                    .listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory.
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(
                            ".apk")) {
                        String name = file.getName();
                        if (name.startsWith(newVerCode + "_")) {
                            VersionPrefs.setNewVersion(
                                    context, false);
                            boolean deleted = file.delete();
                            DebugLog.getCommAlt().debug("Delete apk file " + file + ",delete result:" + deleted);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // 1: 下载服务消息；6: 启动下载服务
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 6 uses the updateInfo field as it is when the message is handled, not when the
            // message was sent.
            switch (msg.what) {
                case 1:
                    handleDownloadMessage(msg);
                    break;
                case 6:
                    startUpdateService(appContext, updateInfo);
                    break;
                default:
                    break;

            }
        }
    };


    /**
     * handler处理下载消息
     */
    public void handleDownloadMessage(Message msg) {
        // Only a result of 0 acts, stopping UpdataService; a bundle without the key also reads as
        // 0, because getInt defaults to 0.
        int result = msg.getData().getInt("result");
        switch (result) {
            case 0:
                // 关闭下载服务
                DebugLog.getCommAlt().debug("Stop download service");
                Intent intent = new Intent(appContext, UpdataService.class);
                appContext.stopService(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 重新请求升级信息
     *
     * @param action
     */
    public void retryUpgradeRequest(String action) {
        // The action argument is not used; this just repeats requestUpgradeInfo.
        requestUpgradeInfo();
    }

    /**
     * 请求升级信息
     */
    public void requestUpgradeInfo() {
        // The answer arrives in the overridden callback; a result code of 506 clears the stored
        // new-version flag before the result goes through notifyOnUpdateResult.
        GetUpgradeInfoRequest getUpgradeInfoRequest = new GetUpgradeInfoRequest(appContext) {
            @Override
            public void onGetUpgradeInfoResult(int resultCode, UpdateInfo updateInfo) {
                if (resultCode == 506) {
                    VersionPrefs.setNewVersion(appContext, false);
                }
                notifyOnUpdateResult(resultCode, updateInfo);
            }
        };
        getUpgradeInfoRequest.request();
    }

    public void addUpdateListener(UpdateListener updateListener) {
        if (updateListener != null) {
            // Clearing first means a new listener replaces the previous one instead of joining it.
            updateListeners.clear();
            updateListeners.add(updateListener);
        }
    }

    public void removeUpdateListener(UpdateListener updateListener) {
        if (updateListener != null) {
            updateListeners.remove(updateListener);
        }
    }


    /**
     * 启动服务后台下载新的apk安装包
     *
     * @param updateInfo
     */
    public void startUpdateService(Context context, UpdateInfo updateInfo) {
        // The info travels to UpdataService as the "updateInfos" extra, so UpdateInfo must be
        // Parcelable or Serializable for putExtra to accept it.
        this.updateInfo = updateInfo;
        Intent intent = new Intent(context, UpdataService.class);
        intent.putExtra("updateInfos", this.updateInfo);
        ServiceStarter.startServiceSafely(context, intent);
    }

    /**
     * 下载
     */
    public synchronized void queueDownload(UpdateInfo updateInfo) {
        // Synchronized so that concurrent callers cannot interleave setting the field and starting
        // the download.
        this.updateInfo = updateInfo;
        downloader.download(this.updateInfo);
    }


    /**
     * 获取保存缓存文件
     */
    public File getApkFile(UpdateInfo updateInfo) {
        // Returns null only for null info; otherwise returns the file under getApkDirectory named
        // by buildApkFileName, creating the directory if needed, whether or not the file itself
        // exists.
        File outFile = null;
        if (updateInfo != null) {
            String savePath = AppUpdateManager.getApkDirectory();

            String apkFileName = AppUpdateManager.buildApkFileName(updateInfo.getUrl(), updateInfo.getVersion());
            File pathFile = new File(savePath);

            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }

            outFile = new File(savePath, apkFileName);
            DebugLog.getCommAlt().debug("savePath:" + savePath
                    + ",apkFileName:" + apkFileName
                    + ",pathFile:" + pathFile
                    + ",outFile:" + outFile
                    + ",canRead:" + outFile.canRead()
                    + ",canWrite:" + outFile.canWrite()
                    + ",len:" + outFile.length());
        }
        return outFile;
    }


    /**
     * 下载或安装APP
     */
    public void downloadOrInstallApk(UpdateInfo updateInfo) {
        File outFile = getApkFile(updateInfo);
        long len = 0;
        if (outFile != null) {
            len = outFile.length();
        }
        DebugLog.getCommAlt().debug("Start to download apk to " + outFile + ",fileLen:" + len);
        // A cached file is reused only when it exists and DownloadFlagPrefs reports a completed
        // download; in every other case the service downloads it again.
        if (outFile != null
                && outFile.exists()
                && outFile.getName().startsWith(updateInfo.getVersion() + "_")
                && DownloadFlagPrefs.isDownloadCached(ViHomeApplication.getContext())) {//have cache apk
            // checkMd5 compares against the updateInfo field, not against this method's argument.
            boolean md5Match = checkMd5(outFile);

            if (md5Match) {
                DebugLog.getCommAlt().info("Has downloaded finish apk,start to install apk" + outFile);
                installApk(appContext, outFile);

            } else {
                try {
                    outFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.getComm().logException(e);
                }
                DebugLog.getCommAlt().error("Md5 not match,download app again");
                // After removing the mismatched file, it also removes any APK prefixed with the
                // installed version code, then restarts the download service.
                deleteApkFile(ViHomeApplication.getContext(), AppUtils.getVersionCode(ViHomeApplication.getContext()));
                startUpdateService(ViHomeApplication.getContext(), updateInfo);
            }
        } else {
            startUpdateService(ViHomeApplication.getContext(), updateInfo);
        }
    }

    /**
     * 是否有安装应用的权限
     *
     * @param context
     * @return
     */
    public boolean canInstallPackages(Context context) {
        // Returns true without asking the system when the config check is off or the platform is
        // below Android O, where canRequestPackageInstalls does not exist.
        if (AppConfig.isInstallPermissionCheckEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * Hands the APK to AppInstallActivity as the "appApkFile" extra.
     */
    public void startInstallActivity(Context context, File apkFile) {
        Intent intent = new Intent();
        intent.putExtra("appApkFile", apkFile);
        ActivityStack.startActivityFromContext(context, AppInstallActivity.class, intent);
    }

    /**
     * 安装新的apk
     */
    public void installApk(Context context, File apkFile) {
        DebugLog.getCommAlt().info("Start to install apk " + apkFile);
        if (context == null) {
            DebugLog.getCommAlt().error("context is null");
            return;
        }

        if (apkFile == null) {
            DebugLog.getCommAlt().error("apkFile is null");
            return;
        }

        // A missing install permission is only logged; the install intent is still sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!canInstallPackages(context))
                DebugLog.getCommAlt().warn("没有安装app权限");
        }

        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // From API 24 the read grant lets the installer open the content URI that FileUriUtil
            // returns for the file.
            if (Build.VERSION.SDK_INT >= 24) {
                // 给目标应用一个临时授权
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            installIntent.setDataAndType(
                    FileUriUtil.getFileUri(context, apkFile),
                    "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context may be the application context rather than an
            // Activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().logException(e);
        }
    }

    private void notifyOnUpdateResult(int resultCode, UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        // Two separate checks: when no update should be shown, the new-version and downloading
        // flags are reset; when no update is available, the progress notification is removed.
        if (!UpdateChecker.shouldShowUpdate(appContext, updateInfo)) {// 不需要更新
            // 新的版号将清零
            VersionPrefs.setNewVersion(appContext, false);
            DownloadFlagPrefs.setDownloading(appContext, false);
        }
        if (!UpdateChecker.isUpdateAvailable(appContext, updateInfo)) {
            UpdateNotification.cancelProgressNotification(appContext);
        }

        // Calls only the first listener, which matches the single-entry list that
        // addUpdateListener keeps.
        if (updateListeners != null && !updateListeners.isEmpty()) {
            UpdateListener updateListener = updateListeners.get(0);
            if (updateListener != null) {
                updateListener.onUpdateResult(resultCode, updateInfo);
            }
        }
    }

    public interface UpdateListener {
        /**
         * 返回升级结果
         */
        void onUpdateResult(int resultCode, UpdateInfo updateInfo);
    }

    /**
     * 校验md5
     *
     * @param apkFile
     * @return
     */
    public boolean checkMd5(File apkFile) {
        // Returns false when no info is stored and true when the server gave no MD5, accepting the
        // file without hashing it; otherwise compares the lowercased expected hash with
        // FileUriUtil's result.
        if (updateInfo != null) {
            String realMd5 = updateInfo.getMd5();
            if (!TextUtils.isEmpty(realMd5)) {
                String fileMd5 = FileUriUtil.getFileMd5(apkFile);
                DebugLog.getCommAlt().debug("realMd5:" + realMd5 + ",fileMd5:" + fileMd5);
                return BuildUtils.isSameString(realMd5.toLowerCase(), fileMd5);//all lower comparison
            } else {
                return true;
            }
        }
        return false;
    }
}
