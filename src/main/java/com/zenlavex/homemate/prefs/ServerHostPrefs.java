/*
 * Remembers a server host per user name in the shared preferences file, under "serverHost_" +
 * userName. A save needs a non-null context, a non-empty name and a non-empty host, so an empty
 * host never overwrites a saved one. Reads return null both for a missing entry and for a null
 * context or empty name.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 服务器地址
 */
public class ServerHostPrefs {

    private static final String TAG = ServerHostPrefs.class.getSimpleName();

    public static void saveServerHost(Context context, String userName, String serverHost) {
        if (context != null && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(serverHost)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "ViHome_SPF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(serverHostKey(userName), serverHost);
            editor.commit();
        }
    }

    public static String getServerHost(Context context, String userName) {
        if (context != null && !TextUtils.isEmpty(userName)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "ViHome_SPF", Context.MODE_PRIVATE);
            return sharedPreferences.getString(serverHostKey(userName), null);
        }
        return null;
    }

    private static String serverHostKey(String userName) {
        return "serverHost_" + userName;
    }

}
