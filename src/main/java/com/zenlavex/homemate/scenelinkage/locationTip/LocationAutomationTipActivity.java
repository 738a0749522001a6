/*
 * Shows the location automation dialog as its own activity, using the text and permission state
 * that LocationAutomationChecker sends, and finishes when the dialog is dismissed. The
 * isPermissionAllowed extra picks one of two dialogs. The one-button dialog records the tip as
 * shown for the current family when clicked. The two-button dialog adds a settings hint and can
 * open the app's permission settings. The record written by the one-button click is what the
 * checker later reads to suppress the dialog for a granted state.
 */
package com.zenlavex.homemate.scenelinkage.locationTip;

import android.Manifest;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.main.MainEvent;
import com.zenlavex.homemate.util.PermissionDialogUtil;
import com.zenlavex.homemate.util.StatusBarHelper;
import com.zenlavex.homemate.view.dialog.ImageDialog;

import de.greenrobot.event.EventBus;

/**
 * 家庭位置自动化提示框
 */
public class LocationAutomationTipActivity extends BaseActivity {
    private ImageDialog tipDialog;
    private String tipText;
    private String[] locationPermissions;
    private int permissionState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipText = getIntent().getStringExtra("mLocationAutomationTip");
        // A missing state defaults to -1 and a missing isPermissionAllowed defaults to false, so
        // an intent without extras shows the settings variant.
        permissionState = getIntent().getIntExtra("mLocationPermissionState", -1);
        locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        boolean isPermissionAllowed = getIntent().getBooleanExtra("isPermissionAllowed", false);
        if (isPermissionAllowed) {
            showAllowedTip();
        } else {
            showDeniedTip();
        }
        StatusBarHelper.setTransparentStatusBar(this);
    }

    @Override
    protected boolean userDefaultStatusBar() {
        return false;
    }

    private void showAllowedTip() {
        // Avoids stacking a second dialog over one that is still visible.
        if (tipDialog != null && tipDialog.isVisible()) {
            DebugLog.getCommAlt().warn("Dialog is showing");
            return;
        }
        Resources resources = getResources();
        tipDialog = ImageDialog.newInstance(null,
                R.drawable.pic_automation, tipText, resources.getString(R.string.know));
        tipDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded on every click whatever the state. Once permission is granted, the
                // checker turns state 0 into -1 for this family and shows no dialog.
                LocationTipRecord.saveTipShown(FamilyManager.getCurrentFamilyId());
                // State 1 means permission is still missing; in that case a MainEvent with code 14
                // is posted on the default EventBus.
                if (permissionState == 1) {
                    MainEvent mainEvent = new MainEvent(14);
                    EventBus.getDefault().post(mainEvent);
                }
                // A failing dismiss is logged instead of crashing the click. A successful dismiss
                // finishes the activity through the listener below.
                try {
                    tipDialog.dismiss();
                } catch (Exception e) {
                    DebugLog.getCommAlt().warn(e.getMessage());
                }
            }
        });
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DebugLog.getCommAlt().debugCaller();
                // Finishing on dismiss keeps this dialog-only activity from staying open without a
                // dialog.
                finish();
            }
        });
        tipDialog.show(getFragmentManager(), null);
    }

    private void showDeniedTip() {
        if (tipDialog != null && tipDialog.isVisible()) {
            DebugLog.getCommAlt().warn("Dialog is showing");
            return;
        }
        DebugLog.getCommAlt().debug("LocationAutomationTipActivity.this:" + this);
        Resources resources = getResources();
        // The appendix is formatted with the app name and the localized allow label, then appended
        // to tipText.
        String tipAppendix = String.format(resources.getString(R.string.location_permission_deny_dialog_content),
                resources.getString(R.string.app_name), resources.getString(R.string.allow));
        tipDialog = ImageDialog.newInstance(null, R.drawable.pic_automation, tipText + tipAppendix,
                resources.getString(R.string.ignore), resources.getString(R.string.to_set));
        // The left button only dismisses. That finishes the activity without recording the tip, so
        // the dialog can appear again at the next check.
        tipDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    tipDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Dismissed before settings open, so this activity is already finishing when the user
        // lands in settings.
        tipDialog.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    tipDialog.dismiss();
                } catch (Exception e) {
                    DebugLog.getCommAlt().warn(e.getMessage());
                }
                PermissionDialogUtil.openAppPermissionSettings(LocationAutomationTipActivity.this);
            }
        });
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DebugLog.getCommAlt().debugCaller();
                finish();
            }
        });
        tipDialog.show(getFragmentManager(), null);
    }
}
