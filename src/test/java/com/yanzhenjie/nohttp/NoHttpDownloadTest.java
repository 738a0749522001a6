/*
 * Runs NoHttp download queues against a local JDK HttpServer that serves a fixed 100,000-byte file
 * from a Range start offset. Recorder collects the listener callbacks as short strings, and await
 * polls until finish, error or cancel arrives, idling the Robolectric main looper so callbacks
 * posted there get delivered. The tests check callback order, the written bytes, resuming from a
 * partial file, and the error for a missing path.
 */
package com.yanzhenjie.nohttp;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.error.ServerError;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoHttpDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final byte[] apk = new byte[100_000];

    /** Records the callbacks in order. */
    private static class Recorder implements DownloadListener {
        final List<String> events = new ArrayList<>();
        Exception error;
        String path;

        @Override
        public void onDownloadError(int what, Exception exception) {
            error = exception;
            events.add("error");
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
            events.add("start " + what + " " + isResume + " " + rangeSize + " " + allCount);
        }

        @Override
        public void onProgress(int what, int progress, long fileCount, long speed) {
            // Only the final progress value is recorded, so the number of intermediate progress
            // calls cannot change the event list.
            if (progress == 100) {
                events.add("100%");
            }
        }

        @Override
        public void onFinish(int what, String filePath) {
            path = filePath;
            events.add("finish");
        }

        @Override
        public void onCancel(int what) {
            events.add("cancel");
        }

        boolean done() {
            return events.contains("finish") || events.contains("error") || events.contains("cancel");
        }
    }

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            // A repeating pattern so a misplaced or missing byte shows up in the array comparison.
            apk[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Keeps only the header's digits: "bytes=40000-" becomes 40000, the first byte to
            // send.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // 206 for a ranged request, with the remaining length, e.g. 60000 bytes from offset
            // 40000.
            exchange.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
            OutputStream out = exchange.getResponseBody();
            out.write(apk, from, apk.length - from);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void await(Recorder recorder) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the assertion below fails listing
        // the events seen.
        for (int i = 0; i < 500 && !recorder.done(); i++) {
            Thread.sleep(10);
            // Runs whatever was posted to the main looper, so callbacks delivered there reach the
            // recorder.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("download did not end: " + recorder.events, recorder.done());
    }

    @Test
    public void download_writesTheFile_andReportsStartProgressFinish() throws Exception {
        DownloadQueue queue = NoHttp.newDownloadQueue(3);
        DownloadRequest request = NoHttp.createDownloadRequest(url("/app.apk"), folder.getRoot().getPath(), "app.apk", true, false);
        Recorder recorder = new Recorder();
        queue.add(7, request, recorder);
        await(recorder);

        // what 7 comes back in onStart; a fresh download is no resume, starts at 0 and reports all
        // 100000 bytes.
        assertEquals(Arrays.asList("start 7 false 0 100000", "100%", "finish"), recorder.events);
        assertArrayEquals(apk, Files.readAllBytes(new File(recorder.path).toPath()));
        assertTrue(request.isStarted() && request.isFinished());
    }

    @Test
    public void aPartialFileIsResumed_andAServerErrorIsReported() throws Exception {
        // The first 40000 bytes, under the name the download is expected to resume from.
        try (FileOutputStream part = new FileOutputStream(new File(folder.getRoot(), "app.apk.part"))) {
            part.write(apk, 0, 40_000);
        }
        DownloadQueue queue = NoHttp.newDownloadQueue(1);
        Recorder resumed = new Recorder();
        queue.add(1, NoHttp.createDownloadRequest(url("/app.apk"), folder.getRoot().getPath(), "app.apk", true, false), resumed);
        await(resumed);
        // Resume starts at 40000 of 100000; the file check below proves the kept part and the 206
        // reply were joined in order.
        assertEquals("start 1 true 40000 100000", resumed.events.get(0));
        assertArrayEquals(apk, Files.readAllBytes(new File(resumed.path).toPath()));

        Recorder missing = new Recorder();
        // No server context matches /none.apk, so the JDK server answers 404, which must arrive as
        // a ServerError.
        queue.add(2, NoHttp.createDownloadRequest(url("/none.apk"), folder.getRoot().getPath(), "none.apk", true, false), missing);
        await(missing);
        assertTrue(missing.error instanceof ServerError);
    }
}
