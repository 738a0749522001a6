/*
 * Posts the account's source, user name and session id to a fixed remote endpoint and reports the
 * returned icon location through the abstract onAccountIconResult, which subclasses implement.
 * requestAccountIcon builds a new AsyncHttpClient on every call and stores it in the shared client
 * field, and cancelRequests works on that field. Each response path (empty body, unparsable JSON,
 * missing keys or HTTP failure) ends in one onAccountIconResult call.
 */
package com.zenlavex.homemate.model.user;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDataHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc 请求账号图标请求
 * 
 */
public abstract class AccountIconRequest {
    /**
     * Replaced on every requestAccountIcon call, so cancelRequests reaches only the client of the
     * latest request; it is null until the first request.
     */
    private AsyncHttpClient client;

    public void requestAccountIcon(String source, String userAccount, String sessionId) {
        AsyncHttpResponseHandler httpHandler;
        String url = "https://cloud.example/getAccountIcon";
        client = new AsyncHttpClient();
        // Timeout in milliseconds, so 20 seconds.
        client.setTimeout(20000);
        RequestParams params = new RequestParams();
        params.put("source", source);
        params.put("userName", userAccount);
        params.put("sessionId", sessionId);
        // sessionId is not logged
        DebugLog.getComm().debug("params:source=" + source + ",userName=" + userAccount);
        httpHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                DebugLog.getComm().info(res);
                String file = "";
                String errorMessage = "";
                // Defaults report code 1 with an empty file and message when the body is empty or
                // is not valid JSON.
                int errorCode = 1;
                if (res.length() == 0) {
                    onAccountIconResult(file, errorCode, errorMessage);
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
                if (jsonObject != null) {
                    try {
                        // Keys are read in order and each getter throws if its key is missing. For
                        // example, a reply with errorCode 0 but no "file" reports code 0 with an
                        // empty file and an empty message.
                        errorCode = jsonObject.getInt("errorCode");
                        file = jsonObject.getString("file");
                        errorMessage = jsonObject.getString("errorMessage");
                        DebugLog.getComm().info(errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                    }
                }
                onAccountIconResult(file, errorCode, errorMessage);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DebugLog.getComm().info("接口访问失败，statusCode为：" + statusCode);
                // Any HTTP failure reports the fixed code 258 with empty strings, and the status
                // code is only logged.
                onAccountIconResult("", 258, "");
            }
        };
        // The endpoint goes through AppDataHelper.resolveUrl before posting, and the handler above
        // runs when the reply arrives.
        client.post(AppDataHelper.resolveUrl(url), params, httpHandler);
    }

    public abstract void onAccountIconResult(String iconUrl, int errorCode, String errorMessage);

    public void cancelRequests() {
        DebugLog.getCommAlt().debug("Cancel all request.");
        if (client != null) {
            // Passing true lets requests that are already running be interrupted as well as queued
            // ones.
            client.cancelAllRequests(true);
        }
    }
}
