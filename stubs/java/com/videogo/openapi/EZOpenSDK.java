// Stand-in for the EZOpenSDK / videogo library (not served): only what the app calls.
// A plain stand-in: the instance exists once initLib has run.
package com.videogo.openapi;

import android.app.Application;

public class EZOpenSDK {

    private static EZOpenSDK instance;

    public static boolean initLib(Application application, String appKey, String loadLibraryAbsPath) {
        instance = new EZOpenSDK();
        return true;
    }

    /** Null before initLib. */
    public static EZOpenSDK getInstance() {
        return instance;
    }

    public void setAccessToken(String accessToken) {
    }
}
