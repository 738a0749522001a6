// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): only what the app calls. Downloads are
// real: HttpURLConnection on a pool of worker threads, callbacks on the main thread.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

/**
 * what is the number the download was queued with.
 */
public interface DownloadListener {

    void onDownloadError(int what, Exception exception);

    /**
     * isResume: a partial file is continued from rangeSize bytes; allCount: the whole file's size,
     * 0 when the server does not tell.
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /**
     * progress in percent, fileCount bytes on disk so far, speed in bytes per second.
     */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
