/*
 * Stores status -1 for the uid, then saves uid and familyId as the login user with flag true.
 */
package com.zenlavex.homemate.util;

import android.content.Context;

import com.zenlavex.homemate.prefs.UserPrefs;

public class FamilyPrefsSaver {

    public static void saveUserAndFamily(Context context, String uid, String familyId) {
        UserPrefs.setUserStatus(context, uid, -1);
        UserPrefs.saveLoginUser(context, uid, familyId, true);
    }
}
