/*
 * Stores a per-name agreement flag as a boolean preference, under a key built from a fixed prefix
 * plus the name and passed through SharedPrefs.getCacheKey.
 */
package com.zenlavex.homemate.user.license;

import com.zenlavex.homemate.common.config.SharedPrefs;

public class LicenseCache {

    /**
     * 保存
     */

    public static void saveLicense(String name, boolean isAgree) {
        SharedPrefs.saveBoolean(getCacheKey(name), isAgree);
    }

    private static String getCacheKey(String name) {
        return SharedPrefs.getCacheKey("userLinceseCache_" + name);
    }
}
