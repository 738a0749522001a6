/*
 * Builds CustomizeDialog prompts that send the user either to the location settings or to the
 * app's permission settings, and starts those settings screens. The dialog builders create the
 * dialog, wire its buttons and return it to the caller. openAppPermissionSettings walks a chain of
 * vendor permission screens in which each step catches a failing startActivity and hands over to
 * the next. The chain ends with the standard app details settings page. isLocationEnabled lets
 * callers decide whether the location prompt is needed at all.
 */
package com.zenlavex.homemate.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.view.custom.dialog.ButtonColorStyle;
import com.zenlavex.homemate.view.custom.dialog.ButtonTextStyle;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

public class PermissionDialogUtil {

    public static CustomizeDialog showOpenGpsDialog(Activity activity, final View.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        final Resources resources = activity.getResources();
        return showTipDialog(activity, resources.getString(R.string.open_gps_tip), listener, dismissListener);
    }

    /**
     * Creates a dialog titled with floor_tip whose one button runs the caller's listener and then
     * dismisses the dialog. listener must be non-null because it is called unguarded.
     * dismissListener may be null, and in that case no dismiss listener is set.
     */
    public static CustomizeDialog showTipDialog(Activity activity, String content, final View.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        final Resources resources = activity.getResources();
        final CustomizeDialog dialog = createDialog(activity);
        setupSingleButtonDialog(dialog, resources.getString(R.string.floor_tip), content, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // OnBtnClickL supplies no View, so null is passed and the listener must not rely
                // on its argument. Exceptions from dismiss are printed and swallowed, so they
                // never leave the click handler.
                listener.onClick(null);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }

    private static void setupSingleButtonDialog(CustomizeDialog dialog, String title, String content, OnBtnClickL listener) {
        dialog.setDialogTitleText(title);
        dialog.showSingleBtnDialog(content, ButtonTextStyle.GO_SET_BTN, listener);
    }

    /**
     * Fills the location_permission_deny_dialog_content template with the app name and then the
     * localized allow text, in that order, and delegates to the two-button settings dialog.
     */
    public static CustomizeDialog showLocationPermissionDialog(final Activity activity) {
        final Resources resources = activity.getResources();

        return showPermissionSettingDialog(activity, String.format(resources.getString(R.string.location_permission_deny_dialog_content), resources.getString(R.string.app_name), resources.getString(R.string.allow)));
    }

    /**
     * The left button only dismisses. The right button opens the app permission settings first and
     * dismisses afterwards, so the settings screen is started while the dialog is still up.
     */
    public static CustomizeDialog showPermissionSettingDialog(final Activity activity, String content) {
        final Resources resources = activity.getResources();
        final CustomizeDialog dialog = createDialog(activity);
        OnBtnClickL cancelListener = new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        OnBtnClickL confirmListener = new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                openAppPermissionSettings(activity);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        setupTwoButtonDialog(dialog, activity, resources.getString(R.string.floor_tip), content, cancelListener, confirmListener);
        return dialog;
    }

    /**
     * The left and right buttons read cancel and to_set and are colored black and green through
     * AppSettingUtil. The two listeners are bound to the left and right buttons in that same
     * order.
     */
    private static void setupTwoButtonDialog(CustomizeDialog dialog, Activity activity, String title,
                                             String content, OnBtnClickL onBtnLeftListener,
                                             OnBtnClickL onBtnRightListener) {
        Resources resources = activity.getResources();
        dialog.setDialogTitleText(title);
        dialog.setMultipleBtnText(resources.getString(R.string.cancel), resources.getString(R.string.to_set));
        dialog.setMultipleBtnTextColor(AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_BLACK), AppSettingUtil.getButtonTextColorByStyle(ButtonColorStyle.COLOR_GREEN));
        dialog.showTwoBtnCustomDialog(content, ButtonTextStyle.GO_SET_BTN, onBtnLeftListener, onBtnRightListener);
    }

    private static CustomizeDialog createDialog(Activity activity) {
        return new CustomizeDialog(activity);
    }

    public static void openLocationSettings(Activity activity) {
        // The result comes back to the activity's onActivityResult under request code 10007, so
        // callers match on that code.
        startSettingsActivity(activity, android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, 10007);//用来打开GPS位置设置页面
    }

    /**
     * Any failure to start the activity, such as no handler for the action, is logged and not
     * rethrown, so the caller gets no signal that nothing opened.
     */
    public static void startSettingsActivity(Activity activity, String action, int requestCode) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
        }
    }

    /**
     * Entry of the fallback chain: openMiuiPermissionEditor, then openMeizuSecurityCenter, then
     * openHuaweiPermissionManager, then the app details page. Each step runs only when the
     * previous startActivity throws.
     */
    public static void openAppPermissionSettings(Activity activity) {
        openMiuiPermissionEditor(activity);
    }

    public static void openMiuiPermissionEditor(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        ComponentName componentName = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.setComponent(componentName);
        // The editor is told which app to show through the extra_pkgname extra, filled with this
        // app's own package name.
        intent.putExtra("extra_pkgname", activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openMeizuSecurityCenter(activity);
        }
    }

    public static void openMeizuSecurityCenter(Activity activity) {
        Intent localIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        localIntent.addCategory("android.intent.category.DEFAULT");
        // The package to show is passed as a fixed string literal under the packageName extra, not
        // read from the activity.
        localIntent.putExtra("packageName", "com.zenlavex.anxinzhineng");
        try {
            activity.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            openHuaweiPermissionManager(activity);
        }
    }

    public static void openHuaweiPermissionManager(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName  comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Last step of the chain. This startActivity is outside any try, so if the app details
            // intent also fails, the exception reaches the caller.
            activity.startActivity(getAppDetailsIntent(activity));
        }
    }

    /**
     * 获得进入app details页面的intent
     */
    public static Intent getAppDetailsIntent(Activity activity) {
        // FLAG_ACTIVITY_NEW_TASK is added so the settings screen opens in its own task.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 on, the APPLICATION_DETAILS_SETTINGS action is used with a package URI such
        // as package:com.example.app. On API 8 and below, the settings app's InstalledAppDetails
        // class is targeted directly and the package is passed as an extra. The two branches cover
        // every SDK level, so the intent always gets an action.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        return localIntent;
    }

    /**
     * True when either the GPS provider or the network provider is enabled. A missing
     * LocationManager, or any exception (which is logged), yields false.
     */
    public static boolean isLocationEnabled(Activity activity) {
        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
        }
        return false;
    }
}
