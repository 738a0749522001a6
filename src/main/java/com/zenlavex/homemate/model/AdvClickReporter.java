/*
 * Reports an advertisement click to an HTTP endpoint with a Volley GET request and passes the
 * outcome to an optional listener. The query string carries the current user id, the ad id, the
 * view id and the click time in seconds, appended to the resolved report address. The listener
 * receives the response's errorCode and errorMessage, or fixed fallback values when the response
 * is missing or a network error occurs.
 */
package com.zenlavex.homemate.model;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.TimeUtil;

import org.json.JSONObject;

/**
 * Description:广告点击上报
 */
public class AdvClickReporter {
    /**
     * Optional; when it is null the request is still sent and its result is dropped.
     */
    private AdvClickListener listener;

    //设置上报点击回调
    public void setListener(AdvClickListener listener) {
        this.listener = listener;
    }

    /**
     * 上报点击
     *
     * @param advId
     * @param viewId
     */
    public static void reportAdvClick(String advId, String viewId) {
        // Creates a fresh reporter for each click, with a listener that only logs the outcome, so
        // callers get no result back.
        AdvClickReporter reporter = new AdvClickReporter();
        reporter.setListener(new AdvClickListener() {
            @Override
            public void onResult(int errorcode, String errorMessage) {
                DebugLog.getSecondary().info("errorCode:" + errorcode + ",errorMessage:" + errorMessage);
            }
        });
        reporter.sendAdvClick(advId, viewId);
    }

    /**
     * 发送广告点击
     *
     * @param advId  广告id
     * @param viewId 页面id
     */
    public void sendAdvClick(String advId, String viewId) {
        StringBuilder sb = new StringBuilder();
        // Values are appended without URL encoding, so they are expected not to contain characters
        // such as & or =. A null value becomes the text null.
        sb.append("?").append(buildParam("userId", UserPrefs.getCurrentUserId(ViHomeApplication.getContext())));
        sb.append("&").append(buildParam("advId", advId));
        sb.append("&").append(buildParam("viewId", viewId));
        sb.append("&").append(buildParam("clickTime", TimeUtil.currentTimeSeconds()));

        String advClickUrl = AppDataHelper.resolveUrl(AdvClickUrls.getAdvClickUrl());
        String strUrl = advClickUrl + sb.toString();
        DebugLog.getComm().debug("strUrl=" + strUrl);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(strUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response gives the listener 1 and null. With a response, optInt and
                // optString give 0 and an empty string for missing keys.
                int errorCode = 1;
                String errorMessage = null;
                if (response != null) {
                    errorCode = response.optInt("errorCode");
                    errorMessage = response.optString("errorMessage");
                    DebugLog.getComm().debug("response=" + response);
                } else {
                    DebugLog.getCommAlt().error("response is null");
                }
                if (listener != null) {
                    listener.onResult(errorCode, errorMessage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.getComm().error("error=" + error);
                if (listener != null) {
                    int errorcode = 1;
                    String errorMessage = "";
                    listener.onResult(errorcode, errorMessage);
                }
            }
        });
        // One attempt with a 10 second timeout: there are zero retries, so the backoff multiplier
        // of 1.0 has no effect.
        int timeoutMs = 10000;
        int maxNumRetries = 0;
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs
                , maxNumRetries, 1.0F);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        ViHomeApplication.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    private String buildParam(String key, Object value) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=").append(value);
        return sb.toString();
    }

    public interface AdvClickListener {
        void onResult(int errorCode, String errorMessage);
    }

}
