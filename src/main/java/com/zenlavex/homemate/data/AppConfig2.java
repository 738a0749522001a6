package com.zenlavex.homemate.data;

/**
 * Flavour values used by the connection and SDK set-up.
 */
public class AppConfig2 {

    public static final String AppConfig = com.zenlavex.homemate.data.AppConfig.AppConfig;
    public static final String APP_NAME = AppConfig;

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
