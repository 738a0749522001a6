// Stand-in for Google Play services (not served): a plain stand-in, only what the app calls.
// Availability is read from the host: without the Play services package the answer is SERVICE_MISSING.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailabilityLight {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private static final GoogleApiAvailabilityLight INSTANCE = new GoogleApiAvailabilityLight();

    public static GoogleApiAvailabilityLight getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    public String getErrorString(int errorCode) {
        return errorCode == SUCCESS ? "SUCCESS" : errorCode == SERVICE_MISSING ? "SERVICE_MISSING" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
