/*
 * Hosts one location dialog chosen by the LocationDialogType extra and finishes when that dialog
 * is dismissed. Type 1 asks the user to turn on GPS, type 2 shows the location permission dialog,
 * and a missing extra counts as 2.
 */
package com.zenlavex.homemate.scenelinkage.locationTip;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.event.ValueEvent;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.PermissionDialogUtil;
import com.zenlavex.homemate.util.StatusBarHelper;

public class LocationTipActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTransparentStatusBar(this);
        int locationDialogType = getIntent().getIntExtra("LocationDialogType", 2);
        DebugLog.getCommAlt().debug("locationDialogType:" + locationDialogType);
        // Any type other than 1 or 2 shows no dialog, and nothing here finishes the activity.
        if (locationDialogType == 1) {
            // A ValueEvent with value 1 is posted before the GPS dialog appears.
            ValueEvent.post(1);
            PermissionDialogUtil.showOpenGpsDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes right after opening location settings instead of waiting for the
                    // dismiss callback.
                    PermissionDialogUtil.openLocationSettings(LocationTipActivity.this);
                    LocationTipActivity.this.finish();
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        } else if (locationDialogType == 2) {
            PermissionDialogUtil.showLocationPermissionDialog(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
    }

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

}
