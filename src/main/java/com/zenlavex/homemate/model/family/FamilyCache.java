package com.zenlavex.homemate.model.family;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.common.log.DebugLog;

import java.util.Map;

/**
 * 缓存familyId
 */
public class FamilyCache extends SharedPrefs {

    private static final String SPF_KEY_CURRENT_FAMILY_ID = "currentFamilyId";
    /**
     * Per-scene keys are this prefix plus the scene, e.g. scene "onLine" gives "familyId_onLine"
     * before buildCacheKey is applied.
     */
    private static final String SPF_KEY_PREFIX_NORMAL_FAMILY_ID = "familyId_";

    /**
     * get current familyId
     *
     * @return familyId from cache
     */
    public static String getCurrentFamilyId() {
        return getString(buildCacheKey(SPF_KEY_CURRENT_FAMILY_ID));
    }

    /**
     * save current familyId
     *
     * @param familyId current familyId
     */
    public static void setCurrentFamilyId(String familyId) {
        saveString(buildCacheKey(SPF_KEY_CURRENT_FAMILY_ID), familyId);
    }

    /**
     * get familyId according to scene
     *
     * @param scene the key of saving(eg: onLine,userId):
     * @return familyId from cache
     */
    public static String getFamilyId(String scene) {
        return getString(buildCacheKey(SPF_KEY_PREFIX_NORMAL_FAMILY_ID + scene));
    }

    /**
     * save familyId according to scene
     *
     * @param scene    the key of saving:
     * @param familyId familyId
     */
    public static void setFamilyId(String scene, String familyId) {
        saveString(buildCacheKey(SPF_KEY_PREFIX_NORMAL_FAMILY_ID + scene), familyId);
    }

    /**
     * Debug log all familyId cache
     * @param scene prefix of key
     */
    public static void logAllFamilyCaches(String scene) {
        // Does nothing until appContext is set.
        if (appContext != null) {
            Map<String, ?> prefsMap = appContext.getSharedPreferences("Constant.SPF_NAME", Context.MODE_PRIVATE).getAll();
            String filter = buildCacheKey(SPF_KEY_PREFIX_NORMAL_FAMILY_ID + scene);
            StringBuffer allFamilyCaches = new StringBuffer();
            for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                String key = entry.getKey();
                // Matching uses contains, so any key holding the built filter anywhere in it is
                // listed.
                if (!TextUtils.isEmpty(key) && key.contains(filter)) {
                    // Matching values are cast to String; a non-string value under such a key
                    // throws ClassCastException.
                    String value = (String) entry.getValue();
                    allFamilyCaches.append("key:" + key + ",value:" + value + "\n");
                }
            }
            DebugLog.getComm().error("allFamilyCaches:" + allFamilyCaches.toString());
        }
    }
}
