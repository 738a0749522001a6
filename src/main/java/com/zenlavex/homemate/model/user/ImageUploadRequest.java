/*
 * Uploads an image file as a POST to one of three fixed endpoints and reports the resulting image
 * location through the abstract onImageResult. Each public upload method fills its own
 * RequestParams, with the file under "data" and its md5, then hands them to post with a timeout.
 * post makes a new client per call, and its handler picks the JSON field that holds the image
 * location by comparing the unresolved endpoint string. Each response path ends in one
 * onImageResult call: code 1 for an empty or unparsable body, 258 for an HTTP failure, otherwise
 * the server's errorCode.
 */
package com.zenlavex.homemate.model.user;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.data.ImageInfo;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图像
 */
public abstract class ImageUploadRequest {

    /**
     * imageUrl is an empty string whenever no location could be read from the reply.
     */
    public abstract void onImageResult(String imageUrl, int errorCode, String errorMessage);

    public void modifyFamilyIcon(String familyId, String sessionId, File file, String md5) {
        String url = "https://cloud.example/modifyFamilyIcon";
        RequestParams params = new RequestParams();
        params.put("familyId", familyId);
        params.put("sessionId", sessionId);
        try {
            // If the file cannot be opened, the error is logged and the request still goes out
            // without a "data" part.
            params.put("data", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        params.put("md5", md5);
        // 60 * 1000 ms gives a 60 second timeout, as for the account icon. Custom images use 30
        // seconds.
        post(url, params, 60 * 1000);
    }

    public void modifyAccountIcon(String source, String userName, String sessionId, String picType, File file, String md5) {
        String url = "https://cloud.example/modifyAccountIcon";
        RequestParams params = new RequestParams();
        params.put("Content-Type", "multipart/form-data");
        params.put("source", source);
        params.put("userName", userName);
        params.put("sessionId", sessionId);
        params.put("picType", picType);
        try {
            params.put("data", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        params.put("md5", md5);
        post(url, params, 60 * 1000);
    }

    /**
     * 设定自定义图像
     *
     * @param file      图片数据
     * @param md5       图片md5值
     */
    public void setCustomImage(String source, String userId, String familyId, String sessionId, int tableType,
                               String customId, String picType, File file, String md5) {
        String url = "https://cloud.example/setCustomImage";
        RequestParams params = new RequestParams();
        params.put("Content-Type", "multipart/form-data");
        params.put("source", source);
        params.put("userId", userId);
        params.put("familyId", familyId);
        params.put("sessionId", sessionId);
        // tableType is sent as an int form value, while the other fields are strings.
        params.put("tableType", tableType);
        params.put("customId", customId);
        params.put("picType", picType);
        try {
            params.put("data", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        params.put("md5", md5);
        // 30 * 1000 ms, so 30 seconds.
        post(url, params, 30 * 1000);
    }

    public void post(String url, RequestParams params, int timeout) {
        // params hold the sessionId, so only the url is logged
        DebugLog.getCommAlt().debug("url:" + url);
        // The client is local and not kept anywhere, so these uploads cannot be cancelled from
        // this class.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeout);
        // Only the posted address is resolved. The handler still compares the raw url argument, so
        // the endpoint branches below match only these exact strings.
        client.post(AppDataHelper.resolveUrl(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DebugLog.getComm().info("接口访问成功，statusCode为：" + statusCode);
                String res = new String(responseBody);
                DebugLog.getComm().info(res);
                String file = "";
                String errorMessage = "";
                int errorCode = 1;
                if (res.length() == 0) {
                    onImageResult(file, errorCode, errorMessage);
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
                        errorCode = jsonObject.getInt("errorCode");
                        // Family icons read "pic" with optString, which gives an empty string
                        // instead of throwing. Custom images parse the "imageInfo" string into an
                        // ImageInfo. Every other endpoint, including account icons, requires
                        // "file".
                        if (url.equalsIgnoreCase("https://cloud.example/modifyFamilyIcon")) {
                            file = jsonObject.optString("pic");
                        } else if (url.equals("https://cloud.example/setCustomImage")) {
                            Gson gson = new Gson();
                            // A missing "imageInfo" gives an empty string, which Gson turns into
                            // null, so file stays empty.
                            ImageInfo imageInfo = gson.fromJson(jsonObject.optString("imageInfo"),
                                    ImageInfo.class);
                            if (imageInfo != null) {
                                file = imageInfo.getImageURL();
                            }
                        } else {
                            file = jsonObject.getString("file");
                        }
                        // "errorMessage" is read last, so if it is missing, errorCode and file are
                        // already set and only the message stays empty.
                        errorMessage = jsonObject.getString("errorMessage");
                        DebugLog.getComm().info(errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                    }
                }
                onImageResult(file, errorCode, errorMessage);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DebugLog.getComm().info("接口访问失败，statusCode为：" + statusCode);
                // Same fixed failure code 258 as the account icon request, with empty strings.
                onImageResult("", 258, "");
            }
        });
    }
}
