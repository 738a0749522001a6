package com.zenlavex.homemate.permission;

import com.karumi.dexter.MultiplePermissionsReport;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * Answers of the location permission request, handed to the activity.
 */
public class LocationPermissionListener extends BasePermissionListener {
    private final BaseActivity activity;

    public LocationPermissionListener(BaseActivity activity, String deniedTip, String permanentlyDeniedTip) {
        super(activity, deniedTip, permanentlyDeniedTip);
        this.activity = activity;
    }

    /**
     * Fine and coarse location are asked together and answer one request: the activity hears once
     * that location is granted (registering a third-party account twice would fail), else the
     * denials as usual.
     */
    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted() && !report.getGrantedPermissionResponses().isEmpty()) {
            activity.showPermissionGranted(report.getGrantedPermissionResponses().get(0).getPermissionName());
        } else {
            super.onPermissionsChecked(report);
        }
    }
}
