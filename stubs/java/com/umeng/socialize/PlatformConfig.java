// Stand-in for the Umeng share SDK (not served): a plain stand-in, only what the app calls.
// No platform is reachable here, so no third-party sign-in ever completes ("not signed in").
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String key, String secret) {
    }

    public static void setSinaWeibo(String key, String secret) {
    }

    public static void setQQZone(String key, String secret) {
    }
}
