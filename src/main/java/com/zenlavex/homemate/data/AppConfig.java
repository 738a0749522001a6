package com.zenlavex.homemate.data;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.push.fcm.GooglePlayChecker;

/**
 * Build flavour and switches. The mode flags are set by the Application at start.
 */
public class AppConfig {

    /**
     * Flavour name: the source sent to the servers and the key of the AppSetting rows.
     */
    public static final String AppConfig = "ZhiJia365";
    public static final String APP_NAME = AppConfig;
    public static final String APP_FLAVOR = AppConfig;
    public static final String SOURCE = AppConfig;

    public static final boolean DEBUG = false;

    public static boolean releaseMode = true;
    public static boolean testMode = false;
    public static boolean betaMode = false;
    public static boolean debugEnabled = false;
    public static boolean crashReportEnabled = false;
    public static boolean verboseLogEnabled = false;

    /**
     * Sent commands are written to the command record (debug aid).
     */
    public static boolean recordCommands = false;

    public static boolean isFamilyLocationSupported() {
        return true;
    }

    public static boolean isClimateLinkageEnabled() {
        return true;
    }

    /**
     * Android 8+ asks for the install-packages permission before installing an update.
     */
    public static boolean isInstallPermissionCheckEnabled() {
        return true;
    }

    public static String getGooglePlayStatus() {
        return String.valueOf(GooglePlayChecker.isGooglePlayAvailable(ViHomeApplication.getContext()));
    }

    // Flavour values used by the connection and SDK set-up.

    /**
     * AppSetting key of this app.
     */
    public static final String appKey = AppConfig;

    /**
     * Server chosen on the developer screen.
     */
    public static String serverIp = "";

    public static final String FIXED_IP = "203.0.113.11";

    /**
     * 1 = offline mode: no server connection is made.
     */
    public static int mode = 0;

    public static final String ezAppKey = "YOUR_EZ_APP_KEY";
}
