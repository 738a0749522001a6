/*
 * Stores each user's picture url in the "user_pic_spf" preferences file, one entry per userId.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;

/**
 * The picture url of each user (by userId).
 */
public class UserPicPrefs {
    private static final String SPF_NAME = "user_pic_spf";

    public static String getUserPic(Context context, String userId) {
        // The key is the userId plus "_pic" (user "42" → "42_pic"); null comes back when nothing
        // was saved for that user.
        return context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE).getString(userId + "_pic", null);
    }

    public static void saveUserPic(Context context, String userId, String picUrl) {
        context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE).edit().putString(userId + "_pic", picUrl).commit();
    }
}
