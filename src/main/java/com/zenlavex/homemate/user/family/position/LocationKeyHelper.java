/*
 * Sets the map location client's API key from the application settings, but only when the settings
 * object exists and holds a non-empty key; otherwise the client keeps whatever key it already had.
 */
package com.zenlavex.homemate.user.family.position;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.zenlavex.homemate.application.ViHomeApplication;

/**
 * <p/>
 * 关于定位类
 */

public class LocationKeyHelper {

    public static void initApiKey(Context context) {
        if (ViHomeApplication.sAppSetting != null) {
            String key = ViHomeApplication.sAppSetting.getaMapKey();
            if (!TextUtils.isEmpty(key)) {
                AMapLocationClient.setApiKey(key);
            }
        }
    }
}
