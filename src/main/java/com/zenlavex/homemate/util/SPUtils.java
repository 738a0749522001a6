/*
 * Stores int values under string keys in the app-private preferences file named by FILE_NAME; get
 * returns the saved int boxed as an Object, or defaultValue when the key is absent.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's shared preferences file.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    public static Object get(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static void put(Context context, String key, int value) {
        // apply writes to disk in the background, but a get made right after already sees the new
        // value.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
