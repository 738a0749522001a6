// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): only what the app calls. Downloads are
// real: HttpURLConnection on a pool of worker threads, callbacks on the main thread.
package com.yanzhenjie.nohttp.download;

public class DownloadRequest {

    final String url;
    final String fileFolder;
    final String fileName;
    final boolean isRange;
    final boolean isDeleteOld;
    volatile boolean started;
    volatile boolean finished;
    volatile boolean canceled;

    public DownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * True once the download has ended: done, failed or canceled.
     */
    public boolean isFinished() {
        return finished;
    }
}
