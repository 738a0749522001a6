/*
 * Implements the app's HTTP client on Volley. GET requests carry URL-encoded query strings and
 * POST requests carry form-encoded bodies, both with a 5-second timeout and no retries, and both
 * go through the application's request queue. Every JSON reply passes through handleResponse. It
 * parses the body into HttpResult typed with the caller's Type, reads a status from "status" or
 * "code", and calls onSuccess only for status 0. Volley errors become 408 for timeouts, 400 for
 * network errors and 1 otherwise. Only the most recent request is kept, so cancel reaches just
 * that one. get cancels it before starting and post does not.
 */
package com.zenlavex.homemate.model.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.common.http.IHttpClient;
import com.zenlavex.common.http.NetWorkException;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.json.JsonConverter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHttpClient implements IHttpClient {

    /**
     * Each get or post overwrites this, so it always refers to the last request made.
     */
    private JsonObjectRequest request;

    @Override
    public <T> void get(String url, Bundle params, final Type type, final HttpCallBack<T> callback) throws NetWorkException {
        // A request still pending from this client is cancelled before its field is replaced.
        cancel();
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        // Each value is encoded as UTF-8 and followed by '&'. If encoding fails, that key is left
        // out entirely.
        for (String key : params.keySet()){
            try {
                String encode = URLEncoder.encode(params.getString(key), "utf-8");
                sb.append(key).append("=").append(encode).append("&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                DebugLog.getHttpLogger().errorTrace(e);
            }
        }
        url = sb.substring(0, sb.length()-1);
        if (!TextUtils.isEmpty(url)){
            // URLEncoder has already turned spaces in values into '+', so this only affects spaces
            // left in the base URL.
            url = url.replaceAll(" ", "%20");
        }
        DebugLog.getHttpLogger().info("request url:" + url);

        // With a null JSON body, this Volley constructor sends a GET.
        request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response, callback, type);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, callback);
            }
        });
        // Timeout of 5000 ms, zero retries, backoff multiplier 1. A timeout goes straight to the
        // error listener and is reported as 408.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1f));
        ViHomeApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public <T> void post(String url, final Bundle params, final Bundle headers, final Type type, final HttpCallBack<T> callback) throws NetWorkException {
        // The body comes from the getBody override below, not from a JSON object.
        request = new JsonObjectRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response, callback, type);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error, callback);
            }
        }) {

            // Copies the caller's headers out of the Bundle each time Volley asks for them.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                for (String key : headers.keySet()){
                    map.put(key, headers.getString(key));
                }
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                for (String key : params.keySet()){
                    map.put(key, params.getString(key));
                }
                return map;
            }

            @Override
            public String getBodyContentType() {
                // Declares form encoding to match what getBody writes, in place of the JSON
                // content type.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() {
                try {
                    StringBuilder body = new StringBuilder();
                    // Joins percent-encoded key=value pairs with '&', so {a:"1 2"} becomes
                    // "a=1+2". Pair order follows HashMap iteration, not the Bundle's order.
                    for (Map.Entry<String, String> entry : getParams().entrySet()) {
                        if (body.length() > 0) body.append('&');
                        body.append(URLEncoder.encode(entry.getKey(), getParamsEncoding())).append('=')
                                .append(URLEncoder.encode(entry.getValue(), getParamsEncoding()));
                    }
                    return body.toString().getBytes(getParamsEncoding());
                } catch (AuthFailureError | UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If building the body fails, the request is sent with no body.
                    return null;
                }
            }
        };
        // Same policy as get: a single 5-second attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1f));
        ViHomeApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void cancel() {
        // Calling cancel before any request exists does nothing.
        if (request != null){
            request.cancel();
        }
    }

    /**
     * The whole response is parsed into HttpResult, and the status read from the JSON is written
     * onto it. For a nonzero status, onFail gets the result's message, or "result is null" when
     * parsing produced nothing.
     */
    private <T> void handleResponse(JSONObject response, HttpCallBack<T> callback, final Type type){
        DebugLog.getHttpLogger().debugJson(response.toString());
        if (response != null){
            HttpResult httpResult = parseResult(response.toString(), type);
            int status = parseStatus(response);
            if (httpResult != null)
                httpResult.setStatus(status);
            if (status == 0) {
                if (callback != null)
                    callback.onSuccess(httpResult);
            } else {
                if (callback != null)
                    callback.onFail(status, httpResult != null ? httpResult.getMessage() : "result is null");
            }
        }else {
            // 1 serves as the generic failure code, the same code parseStatus falls back to.
            if (callback != null)
                callback.onFail(1, "response is null");
        }

    }

    /**
     * "status" takes precedence over "code". If neither is present or the value is not an integer,
     * the result is 1, which counts as failure. For example, {"code":0} gives 0 and therefore
     * success.
     */
    private int parseStatus(JSONObject response) {
        if (response != null) {
            try {
                if (response.has("status")) {
                    return response.getInt("status");
                } else if (response.has("code")) {
                    return response.getInt("code");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    private <T> void handleError(VolleyError error, HttpCallBack<T> callback) {
        // Other Volley errors, such as server or parse errors, keep the generic code 1.
        int status = 1;
        if (error != null){
            if (error instanceof TimeoutError)
                status = 408;
            // NoConnectionError is a subclass of NetworkError in Volley, so it also maps to 400.
            if (error instanceof NetworkError)
                status = 400;
        }
        if (callback != null)
            callback.onFail(status, error.getMessage());
    }

    /**
     * Builds HttpResult parameterized with the caller's type, so the converter can deserialize the
     * nested data into that type.
     */
    private HttpResult parseResult(String json, Type type)  {
        ParameterizedType parameterizedType = parameterizedType(HttpResult.class, type);
        return (HttpResult) JsonConverter.getInstance().fromJson(json, parameterizedType);
    }

    /**
     * A minimal ParameterizedType with no owner. For raw HttpResult and argument T, it describes
     * HttpResult<T>.
     */
    private ParameterizedType parameterizedType(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }
            public Type[] getActualTypeArguments() {
                return args;
            }
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
