/*
 * Forwards to android.util.Log at four levels; String.valueOf turns a null message into the text
 * "null" so it can still be logged.
 */
package com.zenlavex.searchgateway.util;

import android.util.Log;

/**
 * Log output of the gateway search library.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
