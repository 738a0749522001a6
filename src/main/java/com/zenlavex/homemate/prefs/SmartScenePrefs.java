/*
 * Stores per user whether a smart scene has been created, as a boolean under the user id followed
 * by _SmartSceneKey in the SmartSceneCacheKey preferences file.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.application.ViHomeApplication;

/**
 * @Description: 智能场景缓存
 */

public class SmartScenePrefs {

    private static final String TAG = SmartScenePrefs.class.getSimpleName();

    /**
     * 是否创建智能场景
     */
    public static void setSmartSceneFlag(String userId, boolean isSmartScene) {
        // Nothing is saved when the application context is null. The write uses apply, so it
        // reaches disk asynchronously.
        Context context = ViHomeApplication.getAppContext();
        if (context != null) {
            synchronized ("") {
                SharedPreferences sp = context.getSharedPreferences("SmartSceneCacheKey", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(smartSceneKey(userId), isSmartScene);
                editor.apply();
            }
        }
    }

    private static String smartSceneKey(String userId) {
        return userId + "_SmartSceneKey";
    }

}
