// Stand-in for NoHttp (com.yanzhenjie.nohttp, not served): only what the app calls. Downloads are
// real: HttpURLConnection on a pool of worker threads, callbacks on the main thread.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {

    private static final int TIMEOUT = 10 * 1000;

    private final ExecutorService executor;
    private final List<DownloadRequest> requests = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        requests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(what, request, listener);
                } finally {
                    request.finished = true;
                    requests.remove(request);
                }
            }
        });
    }

    /**
     * Stops every queued and running download; each reports onCancel.
     */
    public void cancelAll() {
        for (DownloadRequest request : requests) {
            request.canceled = true;
        }
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) {
        request.started = true;
        final File file = new File(request.fileFolder, request.fileName);
        File part = new File(request.fileFolder, request.fileName + ".part");
        if (request.canceled) {
            post(listener, what, null, null);
            return;
        }
        if (file.exists()) {
            if (!request.isDeleteOld) {
                post(listener, what, null, file.getAbsolutePath());
                return;
            }
            file.delete();
        }
        if (!request.isRange) {
            part.delete();
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            final long before = part.exists() ? part.length() : 0;
            if (before > 0) {
                conn.setRequestProperty("Range", "bytes=" + before + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                post(listener, what, new ServerError("HTTP " + code), null);
                return;
            }
            final boolean resume = before > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long length = conn.getContentLengthLong();
            final long all = length < 0 ? 0 : resume ? before + length : length;
            File folder = new File(request.fileFolder);
            folder.mkdirs();
            if (length > 0 && folder.getUsableSpace() < length) {
                post(listener, what, new StorageSpaceNotEnoughError("needs " + length + " bytes"), null);
                return;
            }
            final Headers headers = new Headers(conn.getHeaderFields());
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, resume, resume ? before : 0, headers, all);
                }
            });
            InputStream in = conn.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(part, resume);
            } catch (IOException e) {
                post(listener, what, new StorageReadWriteError(e.getMessage()), null);
                return;
            }
            long count = resume ? before : 0;
            long start = System.currentTimeMillis();
            int lastPercent = -1;
            byte[] buf = new byte[8192];
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    if (request.canceled) {
                        post(listener, what, null, null);
                        return;
                    }
                    out.write(buf, 0, n);
                    count += n;
                    final int percent = all > 0 ? (int) (count * 100 / all) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long done = count;
                        long ms = Math.max(1, System.currentTimeMillis() - start);
                        final long speed = (count - (resume ? before : 0)) * 1000 / ms;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(what, percent, done, speed);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                post(listener, what, new StorageReadWriteError("cannot write " + file), null);
                return;
            }
            post(listener, what, null, file.getAbsolutePath());
        } catch (MalformedURLException e) {
            post(listener, what, new URLError(e.getMessage()), null);
        } catch (UnknownHostException e) {
            post(listener, what, new UnKnownHostError(e.getMessage()), null);
        } catch (SocketTimeoutException e) {
            post(listener, what, new TimeoutError(e.getMessage()), null);
        } catch (IOException e) {
            post(listener, what, new NetworkError(e.getMessage()), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The end of a download: an error, a finished file, or (both null) a cancel.
     */
    private void post(final DownloadListener listener, final int what, final Exception error, final String path) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onDownloadError(what, error);
                } else if (path != null) {
                    listener.onFinish(what, path);
                } else {
                    listener.onCancel(what);
                }
            }
        });
    }
}
