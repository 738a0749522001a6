/*
 * Starts an APK download through a NoHttp download queue and refuses to queue a second request
 * while the current one is running. The listener must be set with setListener before download is
 * called, because it is handed to the queue together with the request.
 */
package com.zenlavex.homemate.update;

import android.content.Context;

import com.zenlavex.homemate.common.log.DebugLog;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

/**
 * 异步下载器
 */
public class ApkDownloader  {

    private ApkDownloadListener listener;
    private Context context;
    private DownloadRequest downloadRequest;
    private DownloadQueue downloadQueue;
    private UpdateInfo updateInfo;

    public ApkDownloader(Context context) {
        this.context = context;
    }


    /**
     * 开始下载
     */
    public synchronized void download(UpdateInfo updateInfo) {

        this.updateInfo = updateInfo;
        // A request that has started but not finished means a download is in progress, so the
        // listener only gets onPrepare and no new request is queued. A request that exists but has
        // not started matches neither branch and is left alone.
        if (downloadRequest != null && downloadRequest.isStarted() && !downloadRequest.isFinished()) {
            if (listener != null) {
                listener.onPrepare();
            }
            DebugLog.getComm().info("download()-已经在下载");
        } else if (downloadRequest == null || downloadRequest.isFinished()) {
            String downloadUrl = updateInfo.getUrl();
            long version = updateInfo.getVersion();
            String fileFolder=AppUpdateManager.getApkDirectory();
            String fileName = AppUpdateManager.buildApkFileName(downloadUrl,updateInfo.getVersion());
            DebugLog.getCommAlt().info("Start to download apk."+"downloadUrl:"+downloadUrl+",version:"+version+",savePath:"+fileFolder+",apkFileName:"+fileName);
            downloadRequest = NoHttp.createDownloadRequest(downloadUrl, fileFolder, fileName, true, false);
            getDownloadQueue();
            // The 0 is the request's what code, which is passed back to every listener callback.
            downloadQueue.add(0, downloadRequest, listener);
        }
    }


    /**
     * 获取下载队列
     */
    public DownloadQueue getDownloadQueue() {
        // The queue is created on first use and reused afterwards, so every download shares one
        // queue that runs up to 3 requests at once.
        if (downloadQueue == null) {
            //并发数为3
            downloadQueue = NoHttp.newDownloadQueue(3);
        }
        return downloadQueue;
    }

    public void setListener(ApkDownloadListener listener) {
        this.listener = listener;
    }


}
