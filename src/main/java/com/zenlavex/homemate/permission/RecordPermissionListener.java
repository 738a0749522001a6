package com.zenlavex.homemate.permission;

import com.zenlavex.homemate.common.BaseActivity;

/**
 * Answers of the record audio permission request, handed to the activity.
 */
public class RecordPermissionListener extends BasePermissionListener {
    public RecordPermissionListener(BaseActivity activity, String deniedTip, String permanentlyDeniedTip) {
        super(activity, deniedTip, permanentlyDeniedTip);
    }
}
