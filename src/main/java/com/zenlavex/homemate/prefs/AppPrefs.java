/*
 * Keeps basic app data in two ways. The UUID, stored timestamps and voice/vibrate switches go
 * through the inherited SharedPrefs helpers. The data version is read and written directly in
 * "ViHome_SPF" with an explicit Context. getAppUuid builds its value on the first call and saves
 * it, so later calls return the same string as long as that entry stays.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.util.AppUtils;
import com.zenlavex.homemate.util.BuildUtils;

import java.util.UUID;

/**
 * 存储App相关的基本信息
 *
 */

public class AppPrefs extends SharedPrefs {

    private static final String SPF_NAME = "ViHome_SPF";
    private static final String APP_DATA = "appData";

    public static String getAppUuid() {
        String uuid = getString("appUUID");
        // An empty stored value is treated like a missing one and replaced with a newly generated
        // id.
        if (TextUtils.isEmpty(uuid)) {
            // A random UUID with the package name appended, e.g. "<uuid>com.zenlavex.homemate".
            uuid = UUID.randomUUID().toString() + appContext.getPackageName();
            saveString("appUUID", uuid);
        }
        return uuid;
    }

    /**
     * 存储App的版本
     */
    public static void saveAppDataVersion(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
            int versionCode = AppUtils.getVersionCode(context);
            // It writes only when the stored version differs from the current one. -1 marks "never
            // saved", so a first run always writes.
            if (sp.getInt(APP_DATA, -1) != versionCode) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(APP_DATA, versionCode);
                editor.commit();
            }
        }
    }

    /**
     * 获取App的版本。
     */
    public static int getAppDataVersion(Context context) {
        // -1 comes back for a null context or when no version was ever saved, matching the marker
        // used in saveAppDataVersion.
        int dataVersion = -1;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
            dataVersion = sp.getInt(APP_DATA, -1);
        }
        return dataVersion;
    }

    /**
     * An empty key returns -1 without touching storage; otherwise the result is whatever the
     * inherited getLong gives for that key.
     */
    public static long getStoredTime(String key) {
        if (BuildUtils.isEmpty(key)) {
            return -1;
        }
        return getLong(key);
    }

    public static boolean saveCurrentTime(String key) {
        if (BuildUtils.isEmpty(key)) {
            return false;
        }
        // The value is in milliseconds, unlike the seconds used by AppBackgroundTime. The result
        // is saveLong's result, or false for an empty key.
        return saveLong(key, System.currentTimeMillis());
    }

    public static void setVoiceEnabled(boolean enabled) {
        // The literal goes through getCacheKey, so the stored key is derived from it.
        // isVoiceEnabled must use the same derivation to read it back, and it defaults to true.
        saveBoolean(getCacheKey("app_voice_setting"), enabled);
    }

    public static boolean isVoiceEnabled() {
        return getBooleanOrDefault(getCacheKey("app_voice_setting"), true);
    }

    public static void setVibrateEnabled(boolean enabled) {
        // This uses the same getCacheKey scheme as the voice switch; isVibrateEnabled also
        // defaults to true when unset.
        saveBoolean(getCacheKey("app_vibrate_setting"), enabled);
    }

    public static boolean isVibrateEnabled() {
        return getBooleanOrDefault(getCacheKey("app_vibrate_setting"), true);
    }

}
