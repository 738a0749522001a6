// Stand-in for the EZOpenSDK / videogo library (not served): only what the app calls.
package com.videogo.constant;

public class Config {

    public static boolean LOGGING;
}
