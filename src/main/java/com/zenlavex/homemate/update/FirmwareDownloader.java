/*
 * Downloads OTA firmware files into the APK directory through a NoHttp download queue created with
 * size 3. It checks each finished file against its MD5 and reports per-file and all-done results
 * to one FirmwareDownloadCallback. addDownload records each file in taskMap under its hashCode,
 * which is also the NoHttp request id, so listener events map back to their OtaFileInfo. Finished,
 * failed and cancelled tasks leave taskMap. When the map is empty after a finish, checkAllLoaded
 * hands downloadEntries to the callback and clears it. Set the callback before adding downloads,
 * because events that arrive with none set are not reported.
 */
package com.zenlavex.homemate.update;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.smartlock.ble.firmware.OtaFileInfo;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.FileUriUtil;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirmwareDownloader extends NetStateFlags {

    /**
     * Pending tasks keyed by OtaFileInfo.hashCode, which NoHttp passes back as the listener's what
     * argument; an entry leaves on finish, error or cancel.
     */
    private HashMap<Integer, OtaFileInfo> taskMap = new HashMap<>();
    /**
     * Files accepted in the current batch; an error removes an entry, a finish does not, and the
     * list goes to onAllDownloaded and is then cleared.
     */
    private ArrayList<OtaFileInfo> downloadEntries = new ArrayList<>();

    /**
     * Paths of every finished download, including files removed after an MD5 mismatch;
     * deleteDownloadedFiles walks this list.
     */
    private List<String> downloadedFiles = new ArrayList<>();


    private FirmwareDownloadCallback callback;
    private String saveDirectory;
    private static FirmwareDownloader instance;
    private DownloadQueue downloadQueue;

    /**
     * Lazily creates the single instance; its constructor fixes the save directory once.
     */
    public static synchronized FirmwareDownloader getInstance() {
        if (instance == null) {
            synchronized (FirmwareDownloader.class) {
                if (instance == null) {
                    instance = new FirmwareDownloader();
                }
            }
        }
        return instance;
    }

    private FirmwareDownloader() {
        getDownloadQueue();
        // Read once, so later changes in storage state do not move where files are saved.
        saveDirectory = AppUpdateManager.getApkDirectory();
    }

    /**
     * 增加下载.
     *
     * @param otaFileInfo
     */
    public synchronized void addDownload(OtaFileInfo otaFileInfo) {
        if (taskMap == null) {
            taskMap = new HashMap<>();
        }
        if (otaFileInfo != null) {
            String url = otaFileInfo.getUrl();
            // The URL needs a slash and at least one character after the last one to give the file
            // name, e.g. a URL ending in /ota/lock_v2.bin saves as lock_v2.bin; a trailing slash
            // skips the file without logging.
            if (url.contains("/")) {
                int hashCode = otaFileInfo.hashCode();
                // A hashCode of 0, or one already queued, is refused, so infos with equal
                // hashCodes download only once until their task ends.
                if (!taskMap.containsKey(hashCode) && hashCode != 0) {
                    int index = url.lastIndexOf("/");
                    if (index < url.length() - 1) {
                        setIgnored(true);
                        String fileName = url.substring(index + 1);
                        // The booleans are NoHttp's range and delete-old options: resume a partial
                        // file and keep an existing one.
                        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url, saveDirectory, fileName, true, false);
                        // The hashCode becomes the request id, which lets every listener callback
                        // look up this entry in taskMap.
                        downloadQueue.add(hashCode, downloadRequest, downloadListener);
                        taskMap.put(hashCode, otaFileInfo);
                        if (downloadEntries == null)
                            downloadEntries = new ArrayList<>();
                        downloadEntries.add(otaFileInfo);
                    }
                } else {
                    if (hashCode == 0) {
                        DebugLog.getOtaLog().info("hashCode is 0");
                    } else {
                        DebugLog.getOtaLog().error(url + " 任务已存在");
                    }
                }
            } else {
                DebugLog.getOtaLog().error(url + " 路径非法");
            }
        }
    }

    private DownloadQueue getDownloadQueue() {
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue(3);
        }
        return downloadQueue;
    }


    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadError(int what, Exception exception) {
            // An error removes the task from both collections but does not call checkAllLoaded, so
            // an error on its own never triggers onAllDownloaded.
            setSelected(true);
            if (taskMap != null) {
                OtaFileInfo otaFileInfo = taskMap.get(what);
                if (otaFileInfo != null) {
                    if (downloadEntries != null) {
                        downloadEntries.remove(otaFileInfo);
                    }
                }
                taskMap.remove(what);
            }
            if (callback != null) {
                callback.onDownloadError();
            }
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            // Start and progress both go to the same argument-free progress callback; the
            // percentage is only logged.
            if (callback != null) {
                callback.onDownloadProgress();
            }
        }

        @Override
        public void onProgress(int what, int progress, long downCount, long allCount) {
            DebugLog.getOtaLog().info("下载固件中" + progress);
            if (callback != null) {
                callback.onDownloadProgress();
            }
        }

        @Override
        public void onFinish(int what, String filePath) {
            // A saved path without a slash, or ending in one, is ignored, which leaves its task in
            // taskMap.
            if (filePath.contains("/")) {
                int index = filePath.lastIndexOf("/");
                if (index < filePath.length() - 1) {
                    String fileName = filePath.substring(index + 1);
                    if (downloadedFiles == null) {
                        downloadedFiles = new ArrayList<>();
                    }
                    if (downloadedFiles != null) {
                        downloadedFiles.add(filePath);
                    }
                    // The MD5 is checked only when a callback is set and the task is still known;
                    // a match stores the path and name on the OtaFileInfo before
                    // onDownloadSuccess, and a mismatch reports onDownloadFailed and deletes the
                    // file.
                    if (callback != null && taskMap != null && taskMap.get(what) != null) {
                        OtaFileInfo otaFileInfo = taskMap.get(what);
                        String md5 = otaFileInfo.getMd5();
                        File file = new File(filePath);
                        if (file != null && file.exists()) {
                            String fileMd5 = FileUriUtil.getFileMd5(file);
                            DebugLog.getOtaLog().info("fileMd5=" + fileMd5);
                            // The stored MD5 is compared case-sensitively with FileUriUtil's
                            // result.
                            if (md5.equals(fileMd5)) {
                                otaFileInfo.setFilePath(filePath);
                                otaFileInfo.setFileName(fileName);
                                callback.onDownloadSuccess(otaFileInfo);
                                DebugLog.getOtaLog().info("下载固件完成，md5校验成功");
                            } else {
                                callback.onDownloadFailed(otaFileInfo);
                                file.delete();
                                DebugLog.getOtaLog().info("下载固件完成，但是md5校验失败");
                            }
                        }
                    }
                    // Removal happens even without a callback, so checkAllLoaded still sees the
                    // map shrink.
                    if (taskMap != null) {
                        taskMap.remove(what);
                    }
                    checkAllLoaded();
                }
            }
        }

        @Override
        public void onCancel(int what) {
            if (taskMap != null) {
                taskMap.remove(what);
            }
        }
    };

    /**
     * All loaded means taskMap is empty; the callback then receives downloadEntries, which is
     * cleared right after, so a callback that keeps the list must copy it.
     */
    private void checkAllLoaded() {
        boolean isAllLoaded = true;
        if (taskMap != null) {
            isAllLoaded = taskMap.isEmpty();
        }
        DebugLog.getOtaLog().info("isAllLoaded=" + isAllLoaded);
        if (isAllLoaded) {
            DebugLog.getOtaLog().info("judgeAllLoaded 所有的都下载完成了");
            setSelected(true);
            if (callback != null) {
                callback.onAllDownloaded(downloadEntries);
            }
            if (downloadEntries != null) {
                downloadEntries.clear();
            }
        } else {
            if (taskMap != null) {
                Set<Map.Entry<Integer, OtaFileInfo>> set = taskMap.entrySet();
                if (set != null) {
                    for (Map.Entry<Integer, OtaFileInfo> entry : set) {
                        DebugLog.getOtaLog().info("key=" + entry.getKey() + " value=" + entry.getValue());
                    }
                }
            }
        }
    }

    public void setCallback(FirmwareDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Resets all bookkeeping and cancels queued and running requests; files on disk stay, and
     * since downloadedFiles is cleared, deleteDownloadedFiles no longer reaches them.
     */
    public void clearDownloads() {
        if (taskMap != null)
            taskMap.clear();
        if (downloadEntries != null)
            downloadEntries.clear();
        if (downloadedFiles != null)
            downloadedFiles.clear();

        if (downloadQueue != null)
            downloadQueue.cancelAll();
    }

    /**
     * 删除已下载的固件文件.
     */
    public void deleteDownloadedFiles() {
        // Deletes only files that still exist; the path list itself is not cleared.
        if (!CollectionUtil.isEmpty(downloadedFiles)) {
            for (String filePath : downloadedFiles) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
