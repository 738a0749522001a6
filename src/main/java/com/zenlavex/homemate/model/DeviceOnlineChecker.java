/*
 * Queries an HTTP status endpoint for one uid and turns the JSON reply into an error code and an
 * online flag for the abstract onOnlineResult. Every success or failure path calls onOnlineResult
 * exactly once.
 */
package com.zenlavex.homemate.model;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlavex.homemate.common.log.DebugLog;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过接口查询设备在线情况的辅助类。
 */
public abstract class DeviceOnlineChecker {

    public void checkOnline(String uid) {
        DebugLog.getNet().info("check online uid:" + uid);
        String online = "http://status.example/getDeviceOnlineStatus?uid=" + uid;
        AsyncHttpClient client = new AsyncHttpClient();
        // Requests that take longer than 6000 ms end in onFailure.
        client.setTimeout(6000);
        client.get(online, new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                DebugLog.getComm().info(str);
                // Preset to 1, so an empty body or unparseable JSON both report 1 with the flag at
                // 0.
                int errorCode = 1;
                int flag = 0;
                if (str.length() == 0) {
                    errorCode = 1;// 服务器端发生异常
                    onOnlineResult(errorCode, flag);
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                    }
                    if (jsonObject != null) {
                        // object结构为{"errorCode":0,"online":0}
                        try {
                            // If errorCode parses but "online" is missing, the server's errorCode
                            // is kept and the flag stays 0.
                            errorCode = jsonObject.getInt("errorCode");
                            flag = jsonObject.getInt("online");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DebugLog.getComm().errorTrace(e);
                        }
                    }
                    onOnlineResult(errorCode, flag);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DebugLog.getNet().info("接口访问失败，statusCode为：" + error.getMessage());
                // Every transport failure, whatever its HTTP status, reports 258 with the flag at
                // 0.
                int errorCode = 258;
                int flag = 0;
                onOnlineResult(errorCode, flag);
            }
        });
    }

    /**
     * 查询是否在线的接口调用的请求结果
     *
     * @param errorCode 服务器返回的错误码；返回为空或无法解析时为1，接口访问失败时为258。
     * @param status    设备是否在线标识
     */
    public abstract void onOnlineResult(int errorCode, int status);
}
