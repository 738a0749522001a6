/*
 * Keeps a version level and a text per tip type through the inherited SharedPrefs helpers. The
 * type gets the prefix "HomeMateTipsVersion" for levels or "HomeMateTips" for text. getTipVersion
 * returns 0 when no level has been saved.
 */
package com.zenlavex.homemate.prefs;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * 保存tip的版本等级
 *
 */

public class TipVersionStore extends SharedPrefs {

    /**
     * 保存tip升级等级
     */
    public static void setTipVersion(String type, int value) {
        // Type "guide" is stored under "HomeMateTipsVersionguide".
        String FRAME_KEY = TIPS_VERSION + type;
        saveInt(FRAME_KEY, value);
    }

    /**
     * 获取tip升级等级，默认为0
     */
    public static int getTipVersion(String type) {
        int level = 0;
        String FRAME_KEY = TIPS_VERSION + type;
        // The 0 set above is passed as the default, so an unsaved type yields 0.
        level = getIntOrDefault(FRAME_KEY, level);
        return level;
    }

    public static void setTip(String type, String level) {
        String FRAME_KEY = TIPS + type;
        saveString(FRAME_KEY, level);
    }

    private static final String TIPS = "HomeMateTips";
    private static final String TIPS_VERSION = "HomeMateTipsVersion";
}
