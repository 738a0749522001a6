/*
 * Stores a per-family flag in SharedPrefs, keyed by prefix plus family id, that is set once the
 * position explanation dialog has been acknowledged.
 */
package com.zenlavex.homemate.user.family.detailsnew;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * 标记是是否第一次加载地址
 */
public class FamilyMobileCache {

    public static void markMobileCache(String familyId) {
        SharedPrefs.saveBoolean(SharedPrefs.concat("family_mobile_cache_", familyId), true);
    }

    public static boolean isMobileCached(String familyId) {
        return SharedPrefs.getBoolean(SharedPrefs.concat("family_mobile_cache_", familyId));
    }
}
