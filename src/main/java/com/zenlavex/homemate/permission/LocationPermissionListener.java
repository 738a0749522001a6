package com.zenlavex.homemate.permission;

import com.zenlavex.homemate.common.BaseActivity;

/**
 * Answers of the location permission request, handed to the activity.
 */
public class LocationPermissionListener extends BasePermissionListener {
    public LocationPermissionListener(BaseActivity activity, String deniedTip, String permanentlyDeniedTip) {
        super(activity, deniedTip, permanentlyDeniedTip);
    }
}
