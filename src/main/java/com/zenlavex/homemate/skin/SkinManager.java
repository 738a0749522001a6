package com.zenlavex.homemate.skin;

import android.content.Context;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.skin.theme.ThemeManager;

/**
 * Sets up the app's skin at start (the theme colour of ThemeManager).
 */
public class SkinManager {

    public static void init(Context context) {
        DebugLog.getComm().debug("skin theme color:" + Integer.toHexString(ThemeManager.getInstance().getThemeColor()));
    }
}
