/*
 * Stores and reads a per-family boolean in SharedPrefs under a key that joins the family id with
 * "locationTip". isTipShown returns whatever SharedPrefs.getBoolean gives for an unsaved key.
 */
package com.zenlavex.homemate.scenelinkage.locationTip;

import com.zenlavex.homemate.common.config.SharedPrefs;

public class LocationTipRecord {
    public static void saveTipShown(String familyId) {
        String key = SharedPrefs.concat(familyId, "locationTip");
        SharedPrefs.saveBoolean(key, true);
    }

    public static boolean isTipShown(String familyId) {
        String key = SharedPrefs.concat(familyId, "locationTip");
        return SharedPrefs.getBoolean(key);
    }
}
