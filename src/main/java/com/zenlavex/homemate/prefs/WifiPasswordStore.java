/*
 * Saves and reads a password per Wi-Fi SSID in its own "wifi" preference file, keyed as
 * "password_" plus the SSID. Saving does nothing for a null context or SSID. Reading returns null
 * when no password is stored and needs a non-null context.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiPasswordStore {
    private static final String ViHomePro_Config = "wifi";

    public WifiPasswordStore() {
    }

    public static void savePassword(Context context, String ssid, String password) {
        if(context != null && ssid != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(ViHomePro_Config, Context.MODE_PRIVATE).edit();
            if(editor != null) {
                // SSID "Home" uses the key "password_Home". A null password makes the editor
                // remove that key.
                String key = "password_" + ssid;
                editor.putString(key, password);
                editor.commit();
            }

        }
    }

    public static String getPassword(Context context, String ssid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ViHomePro_Config, Context.MODE_PRIVATE);
        // A null ssid is not rejected here; concatenation turns it into the key "password_null".
        return sharedPreferences != null?sharedPreferences.getString("password_" + ssid, null):null;
    }
}
