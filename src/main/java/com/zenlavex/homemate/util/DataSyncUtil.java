package com.zenlavex.homemate.util;

import com.zenlavex.homemate.model.family.FamilyManager;

/**
 * Reloads data the server says has changed.
 */
public class DataSyncUtil {

    /**
     * Reloads the family's data from the server when it is the current family (another family's
     * data is loaded when the user switches to it).
     */
    public static void refreshFamilyData(String familyId) {
        if (familyId != null && familyId.equals(FamilyManager.getCurrentFamilyId())) {
            LoginNotifier.sendLoadServerParam();
        }
    }
}
