/*
 * Makes synchronous HTTP GET calls to the vendor server and parses the JSON replies. httpGet
 * returns the raw body. Each other method builds a query URL, calls it and picks out one field,
 * returning null instead of throwing when the body is empty or lacks that field. Every call blocks
 * the calling thread for the whole request.
 */
package com.zenlavex.homemate.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDataHelper;

/**
 *
 * 厂商服务器请求类
 *
 */
public class ServerApi {
    public static String authBaseUrl = "https://auth.service.example/";
    /**
     * http get 请求
     *
     */
    public static String httpGet(String url) {
        // The url passes through AppDataHelper.resolveUrl before use. Lines are concatenated
        // without separators, so "a\nb" becomes "ab". The status code is not checked, so an error
        // page's body is returned too. On IOException the text read so far is returned, often "".
        // The streams and the client are closed in finally on every path through the try.
        HttpGet request = new HttpGet(AppDataHelper.resolveUrl(url));
        HttpClient client = new DefaultHttpClient();
        String result = "";
        InputStream in = null;
        BufferedReader reader = null;
        try {
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            in = entity.getContent();
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                result = result + line;
            }
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            }
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * 获取accessToken
     *
     */
    public static String getAccessToken(String appid) {
        // appid is appended as given, without URL encoding.
        String url = "https://api.example/getToken?familyId=";
        url += appid;
        DebugLog.getUrlLog().warn("url = " + url);
        String message = httpGet(url);
        DebugLog.getResultLog().debug("result:" + message);
        String accessToken = null;
        try {
            // Expects result.data.accessToken. An empty body from httpGet or any missing level
            // throws JSONException, and the method then returns null.
            JSONObject jsonObject = new JSONObject(message);
            JSONObject object = jsonObject.getJSONObject("result");
            object = object.getJSONObject("data");
            accessToken = object.getString("accessToken");
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

        return accessToken;
    }

    public static String getRegistCode(String phone) {
        String url = "http://api.example/regist?phone=";
        try {
            // If encoding fails, the request goes out without a phone value.
            url += URLEncoder.encode(phone, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.getComm().errorTrace(e);
        }
        String message = httpGet(url);
        String code = null;
        try {
            // Reads result.code, and any parse failure returns null.
            JSONObject jsonObject = new JSONObject(message);
            JSONObject object = jsonObject.getJSONObject("result");
            code = object.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

        return code;
    }

    public static JSONObject getTips(String language, int version) {
        String url = "http://api.example/getTips?language=";
        url += language;
        url += "&tipsVersion=";
        url += version;

        JSONObject jsonObject = null;
        // Only a reply whose errorCode is 0 is returned whole. For example, {"errorCode":1}, a
        // missing errorCode, unparsable text or any other exception all give null. The
        // JSONException handler comes before the general one, as Java requires for a subclass.
        try {
            String message = httpGet(url);
            jsonObject = new JSONObject(message);
            if (jsonObject.getInt("errorCode") != 0) {
                jsonObject = null;
            }
        } catch (JSONException e) {
            jsonObject = null;
            DebugLog.getComm().errorTrace(e);
        } catch (Exception e) {
            jsonObject = null;
            DebugLog.getComm().errorTrace(e);
        }
        return jsonObject;
    }

}
