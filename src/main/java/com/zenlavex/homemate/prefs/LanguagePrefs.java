/*
 * Keeps two language strings, the current one and the last one, in the app's default
 * SharedPreferences rather than in the named files the other prefs classes use. Setters commit
 * synchronously. Getters return "" for a value never set, so "" means no language has been stored.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 语言
 */
public class LanguagePrefs {

    public static void setLanguage(Context context, String language) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("language", language);
        editor.commit();
    }

    public static String getLanguage(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("language", "");
    }

    public static void setLastLanguage(Context context, String language) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("last_language", language);
        editor.commit();
    }

    public static String getLastLanguage(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("last_language", "");
    }
}
