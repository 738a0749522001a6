/*
 * Sends GET and POST requests on pooled worker threads and posts each outcome to the main thread.
 * get and post encode the params, send opens the connection and maps the outcome to a code and
 * text, and deliver hands it on. One round counter is shared by the worker and main threads and
 * bumped by each send and each cancel, so only this client's latest request is answered.
 */
package com.zenlavex.common.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The default IHttpClient: HttpURLConnection on a worker thread, 5 s timeouts, the answer parsed
 * with Gson as HttpResult<type> and handed to the callback on the main thread. Codes as the Volley
 * client: 408 timeout, 400 network failure, the HTTP code for a non-2xx answer, 1 for anything else.
 */
public class UrlConnectionHttpClient implements IHttpClient {

    /**
     * Shared by every instance; a cached pool starts a new thread when none is idle, so concurrent
     * requests never wait on each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT = 5 * 1000;

    /** Bumped by every request and by cancel(); an answer of an older round is dropped. */
    private volatile int round;

    @Override
    public <T> void get(String url, Bundle params, Type type, HttpCallBack<T> callback) throws NetWorkException {
        String query = encode(params);
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        send("GET", url, null, null, type, callback);
    }

    @Override
    public <T> void post(String url, Bundle params, Bundle headers, Type type, HttpCallBack<T> callback) throws NetWorkException {
        // The encoded params become a form body; an empty Bundle still gives an empty, non-null
        // body, so send writes it as a POST body.
        send("POST", url, encode(params), headers, type, callback);
    }

    @Override
    public void cancel() {
        // Only bumps the counter: a running connection is not stopped, but its answer then fails
        // the round check in deliver and is dropped.
        round++;
    }

    private <T> void send(final String method, final String url, final String body, final Bundle headers,
                          final Type type, final HttpCallBack<T> callback) throws NetWorkException {
        final URL u;
        try {
            // A malformed URL reaches the caller as a NetWorkException before the round is bumped,
            // so an earlier pending answer stays deliverable.
            u = new URL(url);
        } catch (IOException e) {
            throw new NetWorkException(e);
        }
        // Captured on the calling thread; a later send or cancel raises round, so this request's
        // answer no longer matches and is dropped.
        final int myRound = ++round;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String text;
                HttpResult<T> result = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) u.openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method);
                    if (headers != null) {
                        for (String key : headers.keySet()) {
                            conn.setRequestProperty(key, headers.getString(key));
                        }
                    }
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int http = conn.getResponseCode();
                    // Any status outside 200-299 fails with the HTTP code itself, e.g. 404 with
                    // its reason text, and the body is not read.
                    if (http / 100 != 2) {
                        code = http;
                        text = conn.getResponseMessage();
                    } else {
                        String json = read(conn.getInputStream());
                        result = parse(json, type);
                        // A server status of 0 is the only success; any other value goes to onFail
                        // with the server's message.
                        code = result.getStatus();
                        text = result.getMessage();
                    }
                } catch (SocketTimeoutException e) {
                    code = 408;
                    text = e.getMessage();
                } catch (IOException e) {
                    code = 400;
                    text = e.getMessage();
                } catch (RuntimeException e) {
                    // an answer that is not the expected JSON
                    code = 1;
                    text = e.getMessage();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                deliver(myRound, result, code, text, callback);
            }
        });
    }

    private <T> void deliver(final int myRound, final HttpResult<T> result, final int code, final String text,
                             final HttpCallBack<T> callback) {
        // The round check runs on the main thread when this task runs, so a cancel made between
        // the worker finishing and delivery still drops the answer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (myRound != round || callback == null) {
                    return;
                }
                // result stays null for HTTP errors and caught exceptions, so those always fail
                // with the code set in send.
                if (result != null && code == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(code, text);
                }
            }
        });
    }

    /**
     * The body as HttpResult<type>; the status is read from "status", else "code", else 1.
     */
    static <T> HttpResult<T> parse(String json, Type type) {
        JsonElement element = new JsonParser().parse(json);
        // Gson fills data as type inside HttpResult, e.g. a type of List<EntityWifi> yields
        // HttpResult<List<EntityWifi>>.
        HttpResult<T> result = new Gson().fromJson(element, TypeToken.getParameterized(HttpResult.class, type).getType());
        JsonObject object = element.getAsJsonObject();
        // A body with neither "status" nor "code" gets 1 and so fails in deliver; a non-numeric
        // value throws and maps to code 1 in send.
        int status = 1;
        if (object.has("status")) {
            status = object.get("status").getAsInt();
        } else if (object.has("code")) {
            status = object.get("code").getAsInt();
        }
        result.setStatus(status);
        return result;
    }

    private static String encode(Bundle params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // Keys and values are form-encoded, e.g. key "name" with value "a b&c" gives
                    // "name=a+b%26c".
                    sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(params.getString(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
