/*
 * Serves as both the single and the multiple permission listener for a Dexter request, forwarding
 * each granted or denied permission to the owning activity and toasting a tip on refusal. Both
 * rationale callbacks let the request go on without showing any explanation. For a batch, granted
 * permissions are reported first, then one tip covering all denials, then each denial.
 */
package com.zenlavex.homemate.permission;

import android.text.TextUtils;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.List;

/**
 * Hands each answer of a Dexter request to the activity (showPermissionGranted/Denied) and shows
 * deniedTip when a permission is refused, permanentlyDeniedTip when it is refused for good.
 */
public class BasePermissionListener implements PermissionListener, MultiplePermissionsListener {
    private final BaseActivity activity;
    private final String deniedTip;
    private final String permanentlyDeniedTip;

    public BasePermissionListener(BaseActivity activity, String deniedTip, String permanentlyDeniedTip) {
        this.activity = activity;
        this.deniedTip = deniedTip;
        this.permanentlyDeniedTip = permanentlyDeniedTip;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        activity.showPermissionGranted(response.getPermissionName());
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        showDeniedTip(response.isPermanentlyDenied());
        activity.showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        // Continuing at once lets the system dialog appear again with no rationale screen in
        // between.
        token.continuePermissionRequest();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // Granted results reuse the single-permission path, so the activity sees them the same way
        // either way.
        for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
            onPermissionGranted(response);
        }
        List<PermissionDeniedResponse> denied = report.getDeniedPermissionResponses();
        // One toast per batch instead of calling onPermissionDenied for each. With three denials,
        // one of them permanent, the permanent tip shows once, then all three denials reach the
        // activity.
        if (!denied.isEmpty()) {
            showDeniedTip(report.isAnyPermissionPermanentlyDenied());
        }
        for (PermissionDeniedResponse response : denied) {
            activity.showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        token.continuePermissionRequest();
    }

    private void showDeniedTip(boolean permanentlyDenied) {
        // Falls back to deniedTip when the denial is not permanent or permanentlyDeniedTip is
        // empty. If the chosen tip is empty too, no toast is shown.
        String tip = permanentlyDenied && !TextUtils.isEmpty(permanentlyDeniedTip) ? permanentlyDeniedTip : deniedTip;
        if (!TextUtils.isEmpty(tip)) {
            ToastUtil.showToast(tip);
        }
    }
}
