/*
 * A started service that downloads an update APK and resumes the download when the device joins
 * Wi-Fi. onStartCommand takes the UpdateInfo from the updateInfos extra and skips the download if
 * a completed file for that version is already on disk. Otherwise it sets ApkDownloadCallback as
 * the listener and queues the download through AppUpdateManager. While alive, the service listens
 * for network changes (registered in onCreate, removed in onDestroy) and, on each change to Wi-Fi,
 * repeats the same check and queues the download again; the callback stops the service when a
 * download finishes.
 */
package com.zenlavex.homemate.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.NetChangeHelper;
import com.zenlavex.homemate.prefs.DownloadFlagPrefs;
import com.zenlavex.homemate.util.NetUtils;

import java.io.File;

/**
 * 断点下载APK服务
 */
public class UpdataService extends Service implements NetChangeHelper.NetChangeListener {
    private UpdataService service;
    private UpdateBinder binder = new UpdateBinder();
    private UpdateInfo updateInfo;
    private AppUpdateManager updateManager;





    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns an empty binder that exposes no methods.
        return binder;
    }


    private int bufferSize = 1024;


    @Override
    public void onCreate() {
        DebugLog.getComm().error("======onCreate====");
        super.onCreate();
        service = this;
        initUpdateManager();
        // This registration pairs with the removal in onDestroy; without that removal, the helper
        // would keep calling a destroyed service.
        NetChangeHelper.getInstance(this).addListener(this);

    }

    @Override
    public void onNetChanged() {
        // A network change before any start command has no UpdateInfo, so there is nothing to
        // resume.
        if (updateInfo == null) {
            DebugLog.getCommAlt().warn("UpdateInfo is null.");
        } else {
            String netType = NetUtils.getNetTypeName(NetUtils.getNetworkType(this));
            DebugLog.getCommAlt().debug("网络变化，检查是否需要断点下载netType:" + netType);
            if (NetUtils.isWifiConnected(this)) {
                DebugLog.getComm().debug("连接 wifi，断点下载");
                File apkFile = updateManager.getApkFile(updateInfo);
                // A file counts as complete only if it exists, its name starts with the version
                // and an underscore, and the cached flag is set. For version 12, 12_app.apk
                // matches, but 120_app.apk does not, because it does not start with 12_.
                if (apkFile != null && apkFile.exists()
                        && apkFile.getName().startsWith(updateInfo.getVersion() + "_")
                        && (DownloadFlagPrefs.isDownloadCached(this))) {
                    DebugLog.getCommAlt().error("apk已被删除，但finish.txt文件没有删除apkFile：" + apkFile);
                    stopSelf();
                } else {
                    DebugLog.getComm().error("NetChangeBroadcastReceiver:onReceive()");
                    updateManager.queueDownload(updateInfo);
                }
            }
        }

    }

    /**
     * 实例化一个AppUpdateManager
     */
    private void initUpdateManager() {
        updateManager = AppUpdateManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.getComm().error("======onStartCommand====" + " intent=" + intent);
        if (intent != null) {
            // If the service was killed, the redelivered intent carries the same extra, so the
            // download is requested again.
            updateInfo = (UpdateInfo) intent.getSerializableExtra("updateInfos");
            File apkFile = updateManager.getApkFile(updateInfo);
            DebugLog.getComm().debug("mUpdateInfo=" + updateInfo);
            if (apkFile != null && apkFile.exists()
                    && apkFile.getName().startsWith(updateInfo.getVersion() + "_")
                    && (DownloadFlagPrefs.isDownloadCached(this))) {
                // Stops without downloading when a complete file for this version is already
                // present.
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
            DebugLog.getComm().error("Start to download app");
            // The listener is set before queuing so that this download's events reach the
            // callback.
            AppUpdateManager.setDownloadListener(new ApkDownloadCallback(this));
            updateManager.queueDownload(updateInfo);

        }
        // START_REDELIVER_INTENT makes the system hand the last intent back when it restarts the
        // service, which runs the path above again.
        return Service.START_REDELIVER_INTENT;  //如果服务被杀掉，需要重启
    }


    @Override
    public void onDestroy() {
        DebugLog.getComm().error("======onDestroy====");
        NetChangeHelper.getInstance(this).removeListener(this);
        super.onDestroy();
    }


    private class UpdateBinder extends Binder {


    }
}
