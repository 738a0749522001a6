// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): only what the app calls. Downloads are
// real: HttpURLConnection on a pool of worker threads, callbacks on the main thread.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

public class NoHttp {

    public static void initialize(Context context) {
    }

    /**
     * A download of url into fileFolder/fileName. isRange resumes a partial file left by an earlier
     * attempt; isDeleteOld downloads again over a complete file instead of handing that file back.
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }

    /**
     * A queue running at most threadPoolSize downloads at once.
     */
    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(threadPoolSize);
    }
}
