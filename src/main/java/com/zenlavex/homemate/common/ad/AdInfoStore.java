/*
 * Persists the ad JSON fetched by AdLoader per user in the "ViHome_SPF" shared preferences and
 * reads it back through AdLoader.parseAdInfo. The raw response string is what gets stored; parsing
 * happens only on load.
 */
package com.zenlavex.homemate.common.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlavex.homemate.common.log.DebugLog;

public class AdInfoStore {

    /**
     * 保存广告
     *
     * @param context
     * @param adInfoJson
     */
    public static void saveAdInfo(Context context, String userId, String adInfoJson) {
        // A null context or empty userId only logs an error; nothing is written.
        if (context != null && !TextUtils.isEmpty(userId)) {
            DebugLog.getCommAlt().debug("adInfoJson:" + adInfoJson + ",userId:" + userId);
            SharedPreferences sp = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(getAdKey(userId), adInfoJson);
            // commit writes synchronously, so a loadAdInfo right after this call sees the new
            // value.
            editor.commit();
        } else {
            DebugLog.getCommAlt().error("context:" + context + ",userId:" + userId);
        }
    }

    /**
     * 读取广告
     *
     * @param context
     * @return
     */
    public static ADInfo loadAdInfo(Context context, String userId) {
        ADInfo adInfo = null;
        if (context != null && !TextUtils.isEmpty(userId)) {
            SharedPreferences sp = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
            // A missing key yields null, which parseAdInfo turns into a null ADInfo, the same
            // result as unparsable JSON.
            String adInfoJson = sp.getString(getAdKey(userId), null);
            DebugLog.getCommAlt().debug("adInfoJson:" + adInfoJson);
            adInfo = AdLoader.parseAdInfo(adInfoJson);
        } else {
            DebugLog.getCommAlt().error("context:" + context + ",userId:" + userId);
        }
        return adInfo;
    }

    private static String getAdKey(String userId) {
        // User "42" maps to "homemate_ad_info_42", keeping each user's ad apart in the shared
        // file.
        return "homemate_ad_info_" + userId;
    }

}
