/*
 * Wraps one private SharedPreferences file in static getters and setters, each building its key
 * from a fixed prefix plus a camera uid or a family id. Reads fall back to fixed defaults, and
 * writes are committed at once.
 */
package com.zenlavex.homemate.camera.danale;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.model.danale.DanaleGetTokenBean;

/**
 * Camera settings kept on the phone: sound on or off, the video quality per camera (one for Wi-Fi,
 * one for mobile data), the last recordings tab per camera and the camera account's token per
 * family.
 */
public class DanaleSharePreference {
    private static final String PREFS = "danale_camera";
    /**
     * Returned when no quality was saved for that camera and network.
     */
    private static final int DEFAULT_VIDEO_QUALITY = 60;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getDanaleCameraAudioState(Context context) {
        return prefs(context).getBoolean("audio", false);
    }

    public static void saveDanaleCameraAudioState(Context context, boolean opened) {
        // commit writes on the calling thread and its result is ignored.
        prefs(context).edit().putBoolean("audio", opened).commit();
    }

    public static int getVideoQuality(Context context, String uid, boolean wifi) {
        return prefs(context).getInt(qualityKey(uid, wifi), DEFAULT_VIDEO_QUALITY);
    }

    public static void setVideoQuality(Context context, String uid, int quality, boolean wifi) {
        prefs(context).edit().putInt(qualityKey(uid, wifi), quality).commit();
    }

    /**
     * Uid abc gives quality_wifi_abc on Wi-Fi and quality_mobile_abc on mobile data, so the two
     * settings never overwrite each other.
     */
    private static String qualityKey(String uid, boolean wifi) {
        return "quality_" + (wifi ? "wifi_" : "mobile_") + uid;
    }

    public static int getRecordFragmentTab(Context context, String uid) {
        // Tab 0 when none was saved.
        return prefs(context).getInt("recordTab_" + uid, 0);
    }

    public static void setRecordFragmentTab(Context context, String uid, int tab) {
        prefs(context).edit().putInt("recordTab_" + uid, tab).commit();
    }

    public static void setDanaleAccessTokenByFamilyId(Context context, DanaleGetTokenBean bean, String familyId) {
        // A null bean leaves any stored token unchanged.
        if (bean != null) {
            prefs(context).edit().putString("accessToken_" + familyId, bean.getAccessToken()).commit();
        }
    }

    public static String getDanaleAccessTokenByFamilyId(Context context, String familyId) {
        // Null when no token was saved for that family.
        return prefs(context).getString("accessToken_" + familyId, null);
    }
}
