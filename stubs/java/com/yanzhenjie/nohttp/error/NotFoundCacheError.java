// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): only what the app calls. Downloads are
// real: HttpURLConnection on a pool of worker threads, callbacks on the main thread.
package com.yanzhenjie.nohttp.error;

public class NotFoundCacheError extends Exception {

    public NotFoundCacheError(String message) {
        super(message);
    }
}
