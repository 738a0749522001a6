package com.zenlavex.homemate.common.permission;

import com.karumi.dexter.MultiplePermissionsReport;

/**
 * Call back when user selects to allow or ignore permissions
 */
public interface PermissionResultListener {

    /**
     * When doNotAskAgainSelected is true, the report is null.
     */
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport,boolean doNotAskAgainSelected);

    /**
     * Called when request code 10007 returns and location is still off.
     */
    public void OnPermissionDisable(String[] permissions);

}
