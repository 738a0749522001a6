/*
 * Fetches startup ad information from the ad server, caches it per user, and decides whether an ad
 * should be shown. requestAd issues an asynchronous GET for the current user; on success
 * handleResponse parses the body, notifies the listener if one is set, stores the raw JSON through
 * AdInfoStore, and compares the new ad with the previously cached one to decide whether to
 * prefetch its image through ImageLoader. The static helpers read that cache together with the
 * language-specific app settings, whose start text JSON carries the ads_on switch and the ads_time
 * value.
 */
package com.zenlavex.homemate.common.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenlavex.homemate.bo.AppSettingLanguage;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.AppSettingLanguageDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.image.ImageLoadListener;
import com.zenlavex.homemate.image.ImageLoader;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {

    private Context context;
    private AsyncHttpClient client;
    /**
     * Set by requestAd and reused by handleResponse, so the response is saved under the user who
     * made the request.
     */
    private String userId;
    /**
     * Notified by handleResponse only when the response parses and its error code is 0; when null,
     * notification is skipped.
     */
    private AdInfoListener listener;

    public AdLoader(Context context) {
        this.context = context;
    }

    /**
     * 解析广告信息
     *
     * @param adInfoJson
     * @return
     */
    public static ADInfo parseAdInfo(String adInfoJson) {
        // Returns null for null or empty input and for any parse failure; exceptions are logged
        // and never rethrown.
        ADInfo adInfo = null;
        if (TextUtils.isEmpty(adInfoJson)) {
            return adInfo;
        }
        try {
            Gson gson = new Gson();
            adInfo = gson.fromJson(adInfoJson, new TypeToken<ADInfo>() {
            }.getType());
            DebugLog.getCommAlt().debug("adInfo:" + adInfo);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        return adInfo;
    }

    /**
     * 是否显示广告开关
     *
     * @param context
     * @return
     */
    public static boolean isAdEnabled(Context context) {
        // Reads the settings row for the app config and the phone language; its start text is JSON
        // such as {"ads_on":1}, and only ads_on equal to 1 enables ads. A missing row, empty text,
        // malformed JSON or any other value gives false.
        AppSettingLanguage appSettingLanguageSplash = new AppSettingLanguageDao().getSettingLanguage(AppConfig.AppConfig,
                PhoneInfo.getLanguage(context));
        DebugLog.getCommAlt().debug(appSettingLanguageSplash);
        if (appSettingLanguageSplash != null) {
            String startAdv = appSettingLanguageSplash.getStartTxt();
            if (!StringUtil.isEmpty(startAdv)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(startAdv);
                    if (json != null) {
                        int ads_on = json.optInt("ads_on", 0);
                        if (ads_on == 1) {
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 是否应该显示广告
     *
     * @param context
     * @return
     */
    public static boolean shouldShowAd(Context context) {
        boolean shouldShow = false;
        // Needs both the global switch and the cached ad for the current user; no network call is
        // made, so before any successful requestAd the cache is empty and this returns false.
        if (context != null && isAdEnabled(context)) {
            ADInfo adInfo = AdInfoStore.loadAdInfo(context, UserPrefs.getCurrentUserId(context));
            shouldShow = isShowAd(adInfo);
        }
        return shouldShow;
    }

    public static boolean isShowAd(ADInfo adInfo) {

        return adInfo != null && adInfo.isShowAdv();

    }

    /**
     * 是否有广告页面地址链接
     *
     * @param adInfo
     * @return
     */
    public static boolean hasAdUrl(ADInfo adInfo) {
        // isShowAd runs first, so getUrl is only reached for a non-null adInfo.
        return isShowAd(adInfo) && !TextUtils.isEmpty(adInfo.getUrl());
    }

    public void requestAd(int imageSize) {
        userId = UserPrefs.getCurrentUserId(context);
        // With no logged-in user nothing is requested; the method just logs and returns.
        if (TextUtils.isEmpty(userId)) {
            DebugLog.getCommAlt().error("获取不到userId");
            return;
        }
        client = new AsyncHttpClient();
        // Timeout is 10 * 1000 ms, that is 10 seconds.
        client.setTimeout(10 * 1000);
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("imageSize", imageSize);
        // This full query-string URL serves only the debug log; the request below passes the base
        // URL and params separately.
        String url = AsyncHttpClient.getUrlWithQueryString(true, AppDataHelper.resolveUrl("https://ads.example/getAdvInfo"), params);
        DebugLog.getCommAlt().debug("params:" + params + ",url:" + url);

        client.get(AppDataHelper.resolveUrl("https://ads.example/getAdvInfo"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String(byte[]) decodes with the platform default charset; an empty body is
                // skipped.
                String response = new String(responseBody);
                DebugLog.getCommAlt().debug("response:" + response);
                if (response.length() != 0) {
                    try {
                        AdLoader.this.handleResponse(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DebugLog.getComm().errorTrace(e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure only logs the status code; the cached ad stays as it was.
                DebugLog.getCommAlt().error("statusCode:" + statusCode);
            }
        });
    }

    private void handleResponse(String response) throws JSONException {
        ADInfo newADInfo = parseAdInfo(response);
        if (newADInfo == null) {
            DebugLog.getCommAlt().error("无法解析广告信息");
            return;
        }
        // A non-zero error code leaves the cache untouched and the listener uninformed.
        if (newADInfo.getErrorCode() != 0) {
            return;
        }
        if (listener != null) {
            listener.onAdInfoReceived(newADInfo);
        }
        // The old ad must be read before saving the new response; otherwise preloadAdImage would
        // compare the new ad with itself.
        ADInfo oldADInfo = AdInfoStore.loadAdInfo(context, userId);
        AdInfoStore.saveAdInfo(context, userId, response);
        preloadAdImage(newADInfo, oldADInfo);
    }

    /**
     * 下载图片
     */
    private void preloadAdImage(ADInfo newADInfo, ADInfo oldADInfo) {
        DebugLog.getCommAlt().debug("newADInfo:" + newADInfo + "\noldADInfo:" + oldADInfo);
        if (isAdChanged(newADInfo, oldADInfo)) {
            final String imageUri = newADInfo.getImage();
            DebugLog.getCommAlt().warn("需要下载启动页图片，开始下载:" + imageUri);
            // The loaded bitmap is not kept by this class; each callback only logs, and a failed
            // download is not retried here.
            ImageLoader.getInstance().loadImage(imageUri, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    DebugLog.getCommAlt().debug(imageUri);

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, Throwable failReason) {
                    DebugLog.getCommAlt().warn(imageUri);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    DebugLog.getCommAlt().info(imageUri);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    DebugLog.getCommAlt().warn(imageUri);
                }
            });
        } else {
            DebugLog.getCommAlt().info("不需要下载启动页图片");
        }
    }

    /**
     * 获得广告时间
     *
     * @param activity
     * @return
     */
    public int getAdTime(Activity activity) {
        // Reads ads_time from the same start text JSON as isAdEnabled; returns 0 when the row, the
        // text or the key is missing or the JSON is malformed.
        int time = 0;
        AppSettingLanguage settingLanguage = new AppSettingLanguageDao().getSettingLanguage(AppConfig.AppConfig,
                PhoneInfo.getLanguage(activity));
        if (settingLanguage != null) {
            String ads = settingLanguage.getStartTxt();
            if (!StringUtil.isEmpty(ads)) {
                JSONObject json = null;
                try {
                    json = new JSONObject(ads);
                    if (json != null) {
                        time = json.optInt("ads_time", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return time;
    }

    /**
     * 比较ADInfo是否有变化
     *
     * @param newADInfo
     * @param oldADInfo
     * @return
     */
    private boolean isAdChanged(ADInfo newADInfo, ADInfo oldADInfo) {
        // True when the new ad is shown and either nothing was cached, or the new image is
        // non-empty and differs, or the update times differ. Since && binds tighter than ||, an
        // update-time change alone triggers a download: the same image "a.png" with update times 1
        // and 2 gives true, while an empty new image with equal times gives false. A new ad with
        // showAdv false never downloads.
        if (newADInfo == null) {
            return false;
        }
        boolean showAdv = newADInfo.isShowAdv();
        if (showAdv && oldADInfo == null) {
            return true;
        }
        if (showAdv && oldADInfo != null) {
            String newImage = newADInfo.getImage();
            String oldImage = oldADInfo.getImage();
            return !TextUtils.isEmpty(newImage) && !newImage.equals(oldImage)
                    || newADInfo.getUpdateTime() != oldADInfo.getUpdateTime();
        }

        return false;
    }
}
