/*
 * Builds the upgrade-info request URL by passing a fixed endpoint and query parameters to
 * HostUrlBuilder: source, package name, current user id, installed version code, OS and language.
 */
package com.zenlavex.homemate.update;

import android.content.Context;

import com.zenlavex.homemate.core.HostUrlBuilder;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.PhoneInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 升级信息请求
 */
public class UpgradeInfoRequest {

    public static String fetchUpgradeInfo(Context context) {
        Map<String, String> maps = new HashMap<>();
        maps.put("source", AppConfig.AppConfig);
        maps.put("packageName", context.getPackageName());
        maps.put("userId", UserPrefs.getCurrentUserId(context));
        // The version code is sent as a decimal string, e.g. 120 becomes "120".
        maps.put("versionCode", "" + AppUtils.getVersionCode(context));
        maps.put("os", "Android");
        maps.put("language", PhoneInfo.getLanguage(context));

        String baseUrl;
        baseUrl = "http://update.example/getAppUpgradeInfo";
        return HostUrlBuilder.buildUrl(baseUrl, maps);
    }

}
