/*
 * Opens LocationTipActivity with the dialog type in the "LocationDialogType" extra. That activity
 * reads the extra to choose between the GPS dialog and the location permission dialog.
 */
package com.zenlavex.homemate.scenelinkage.locationTip;

import android.app.Activity;
import android.content.Intent;

import com.zenlavex.homemate.util.ActivityStack;

/**
 * Activity启动类
 */

public class ActivityLauncher {
    public static void startLocationTip(Activity activity, int locationDialogType) {
        Intent intent = new Intent(activity, LocationTipActivity.class);
        intent.putExtra("LocationDialogType", locationDialogType);
        ActivityStack.startActivityWithSource(activity, LocationTipActivity.class, intent);
    }
}
