package com.zenlavex.homemate.data;

import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;

/**
 * Features that depend on the app configuration.
 */
public class FeatureConfig {

    /**
     * The family position needs the map, so it shows only when the app setting has a map key.
     */
    public static boolean isFamilyPositionEnabled() {
        return ViHomeApplication.sAppSetting != null && !TextUtils.isEmpty(ViHomeApplication.sAppSetting.getaMapKey());
    }
}
