package com.zenlavex.homemate.prefs;

import com.zenlavex.homemate.common.config.SharedPrefs;

/**
 * The uid of the MixPad hub saved under KEY_MIXPAD_HUB_UID (null when none is saved).
 */
public class MixpadUidHelper {

    public static String getMixpadUid() {
        return SharedPrefs.getString("KEY_MIXPAD_HUB_UID");
    }
}
