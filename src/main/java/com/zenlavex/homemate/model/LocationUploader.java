/*
 * Sends the user's position and region details to an HTTP endpoint as a Volley GET request and
 * hands the server's errorCode and errorMessage to the abstract onUploadResult. uploadLocation
 * URL-encodes the text parameters and adds the current family id and the two offsets unencoded. It
 * then passes the finished URL to sendRequest, which can also be called directly with a prepared
 * URL.
 */
package com.zenlavex.homemate.model;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.family.FamilyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 上传定位信息
 */
public abstract class LocationUploader {

    private static final String TAG = LocationUploader.class.getSimpleName();

    /**
     * @param userName   用户名
     * @param token      Token
     * @param longitude  经度
     * @param latotide   纬度
     * @param country    国家
     * @param state      区名
     * @param city       城市
     * @param timeOffset 时区偏移
     */
    public void uploadLocation(String userName, String token, String longitude,
                               String latotide, String country, String state,
                               String city, int timeOffset, int zoneOffset) {
        // encode returns null for null input, and string concatenation turns that into the text
        // null in the query.
        String url = "http://app.example/uploadIocation/uploadLocation?userName=" + encode(userName) + "&token="
                + encode(token) + "&longitude=" + encode(longitude) + "&latotide=" + encode(latotide) + "&country=" + encode(country) + "&familyId="
                + FamilyManager.getCurrentFamilyId() + "&city=" + encode(city) + "&state=" + encode(state) + "&timeOffset=" + timeOffset + "&zoneOffset=" + zoneOffset;
        sendRequest(url);
    }

    public void sendRequest(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Spaces left in an already built URL, such as in the family id, become %20. A null or
            // empty URL skips this step and is handed to Volley unchanged.
            url = url.replaceAll(" ", "%20");
        }
        DebugLog.getCommAlt().debug("url:" + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response produces no onUploadResult call. If a key is missing, getInt or
                // getString throws and the values read so far remain, so errorCode stays 1 when
                // errorCode itself is absent.
                if (response != null) {
                    int errorCode = 1;
                    String errorMessage = null;
                    try {
                        errorCode = response.getInt("errorCode");
                        errorMessage = response.getString("errorMessage");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                    }
                    onUploadResult(errorCode, errorMessage);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.getComm().error("onFailure()-获取城市id失败");
                if (error != null) {
                    error.printStackTrace();
                }
                int errorCode = 1;
                String errorMessage = "";
                onUploadResult(errorCode, errorMessage);
            }
        });
        // One attempt with a 20 second timeout and no retries.
        int timeoutMs = 20000;
        int maxNumRetries = 0;
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs
                , maxNumRetries, 1.0F);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        ViHomeApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            // URLEncoder writes spaces as +, which is rewritten to %20. If UTF-8 encoding fails,
            // the raw value is returned.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public abstract void onUploadResult(int errorcode, String errorMessage);

}
