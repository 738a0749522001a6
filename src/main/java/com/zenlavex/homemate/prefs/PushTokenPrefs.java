/*
 * Stores push notification settings: the FCM token and whether FCM and Huawei notifications are
 * enabled, which default to an empty token and false. It also keeps a legacy token under one key
 * that four methods share.
 */
package com.zenlavex.homemate.prefs;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * @Package com.zenlavex.homemate.prefs
 * @Description: 推送TOKEN配置
 */

public class PushTokenPrefs extends SharedPrefs{

    // ===================== FCM Token 配置 =====================
    
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_FCM_ENABLE_RECEIVE_NOTIFY_MSG = "fcm_enable_receive_notify_msg";

    public static void saveFcmToken(String token) {
        saveString(KEY_FCM_TOKEN, token);
    }

    public static String getFcmToken() {
        return getStringOrDefault(KEY_FCM_TOKEN, "");
    }

    public static boolean isFcmNotifyEnabled() {
        return getBooleanOrDefault(KEY_FCM_ENABLE_RECEIVE_NOTIFY_MSG, false);
    }

    /**
     * Returns the result of saveBoolean from the shared store.
     */
    public static boolean setFcmNotifyEnabled(boolean enabled) {
        return saveBoolean(KEY_FCM_ENABLE_RECEIVE_NOTIFY_MSG, enabled);
    }

    // ===================== KEY 为空串的 Token 配置 =====================
    
    public static void saveLegacyToken(String token) {
        // saveLegacyToken, clearLegacyToken, getLegacyToken and getLegacyFcmToken all use this
        // same key, so they read and write one value.
        saveString("", token);
    }

    public static String getLegacyToken() {
        return getStringOrDefault("", "");
    }

    // ===================== 华为 Token 配置 =====================
    
    private static final String KEY_HUAWEI_ENABLE_RECEIVE_NOTIFY_MSG = "huawei_enable_receive_notify_msg";

    public static boolean isHuaweiNotifyEnabled() {
        return getBooleanOrDefault(KEY_HUAWEI_ENABLE_RECEIVE_NOTIFY_MSG, false);
    }

    public static boolean setHuaweiNotifyEnabled(boolean enabled) {
        return saveBoolean(KEY_HUAWEI_ENABLE_RECEIVE_NOTIFY_MSG, enabled);
    }

    // ===================== KEY 为空串的 Token 配置 =====================
    
    public static void clearLegacyToken(String token) {
        // Stores whatever token is passed, the same write that saveLegacyToken makes.
        saveString("", token);
    }
    
    public static String getLegacyFcmToken() {
        // Returns the same value as getLegacyToken.
        return getStringOrDefault("", "");
    }

}
