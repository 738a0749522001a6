/*
 * Wraps Android permission checks. It offers single and batch grant checks against a given
 * Context, and shortcuts that check the storage permissions against the application Context from
 * ViHomeApplication. It also tests for a permission the user has blocked from being asked again.
 */
package com.zenlavex.homemate.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;

public class PermissionUtil {

    /**
     * checkCallingOrSelfPermission also reports granted when the process calling in over IPC holds
     * the permission; outside an IPC call it checks this app alone.
     */
    public static boolean hasPermission(Context context, String permission){
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null array counts as not granted, while an empty array passes with true. The loop returns
     * false at the first permission that is missing.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions){
        if (permissions != null) {
            boolean hasPermission = true;
            for (String permission:permissions){
                hasPermission = hasPermission && hasPermission(context, permission);
                if (!hasPermission) {
                    return hasPermission;
                }
            }
            return hasPermission;
        } else {
            return false;
        }
    }

    public static boolean hasAppPermission(String permission){
        return hasPermission(ViHomeApplication.getContext(), permission);
    }

    public static boolean hasWriteStoragePermission(){
        return hasAppPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasReadStoragePermission(){
        return hasAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean hasStoragePermissions(){
        return hasWriteStoragePermission() && hasReadStoragePermission();
    }

    /**
     * 是否被永久拒绝了
     */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        // Needs both the permission to be denied now and the system to advise no rationale. A
        // permission that was never requested also gives no rationale, so this reads as
        // permanently denied only after a request has been made.
        if (activity == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

}
