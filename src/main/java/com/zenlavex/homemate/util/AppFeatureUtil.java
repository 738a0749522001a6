package com.zenlavex.homemate.util;

/**
 * App features that depend on the build.
 */
public class AppFeatureUtil {

    /**
     * The energy-saving check of devices left on (messages of type 11/12), offered by the main app.
     */
    public static boolean isDeviceCheckEnabled() {
        return AppUtils.isZhiJiaBuild();
    }
}
