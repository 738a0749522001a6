// Stand-in for Google Play services (not served): a plain stand-in, only what the app calls.
// Availability is read from the host: without the Play services package the answer is SERVICE_MISSING.
package com.google.android.gms.common;

import android.app.Activity;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** No resolution dialog exists here: nothing is shown. */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
