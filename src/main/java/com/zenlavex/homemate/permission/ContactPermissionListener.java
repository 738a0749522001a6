package com.zenlavex.homemate.permission;

import com.zenlavex.homemate.common.BaseActivity;

/**
 * Answers of the contacts permission request, handed to the activity.
 */
public class ContactPermissionListener extends BasePermissionListener {
    public ContactPermissionListener(BaseActivity activity, String deniedTip, String permanentlyDeniedTip) {
        super(activity, deniedTip, permanentlyDeniedTip);
    }
}
