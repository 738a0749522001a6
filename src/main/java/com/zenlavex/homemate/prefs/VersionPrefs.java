/*
 * Keeps one boolean in the shared preferences file. It reads false when never set or when the
 * context is null, and setNewVersion writes it synchronously with commit().
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionPrefs {
    /**
     * The setter and getter share this key name, so renaming it would leave already-saved values
     * unread.
     */
    private static final String NEW_VERSION = "isNewVersion";

    public static void setNewVersion(Context context, boolean newVersion) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "ViHome_SPF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(NEW_VERSION, newVersion);
            editor.commit();
        }
    }

    public static boolean isNewVersion(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "ViHome_SPF", Context.MODE_PRIVATE);
            return preferences.getBoolean(NEW_VERSION, false);
        } else {
            return false;
        }

    }
}
