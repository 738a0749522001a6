/*
 * Saves and reads tip text through the inherited SharedPrefs helpers, using the type string itself
 * as the key with no prefix added.
 */
package com.zenlavex.homemate.prefs;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * 保存tip信息
 * type 相当于key，tip相当于value
 *
 */
public class TipStore extends SharedPrefs {
    private static TipStore instance = new TipStore();
    private TipStore(){}

    public static void setTip(String type, String tip) {
        saveString(type, tip);
    }

    public static String getTip(String type) {
        return getString(type);
    }
}
