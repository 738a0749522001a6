/*
 * Shows the app's CustomizeDialog prompts for device and Bluetooth problems: help on how to fix, a
 * confirmation that records a child uid, an offline notice leading to help or
 * CocoDeviceOfflineTipsActivity, a cube-offline notice and a BLE-unsupported notice. Most methods
 * build a fresh dialog on the activity or context they are given. setupMagicCubeOffline instead
 * fills in a dialog the caller owns, using appContext. The instance fields form a message path in
 * which message 1 shows progressDialog through fragmentManager.
 */
package com.zenlavex.homemate.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.flyco.dialog.listener.OnBtnClickL;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.device.CocoDeviceOfflineTipsActivity;
import com.zenlavex.homemate.prefs.DistributionPrefs;
import com.zenlavex.homemate.view.custom.ProgressDialogFragment;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

public class BluetoothUtil {

    /**
     * Read once when the class initializes, so the global context must already exist the first
     * time BluetoothUtil is touched.
     */
    private static Context appContext = ViHomeProApp.getGlobalContext();
    FragmentManager fragmentManager;
    private ProgressDialogFragment progressDialog;

    private static BluetoothUtil instance = new BluetoothUtil();

    /**
     * Built with the eager singleton during class initialization, so this no-argument Handler
     * binds to the Looper of whichever thread first loads the class. progressDialog and
     * fragmentManager must both be set before a message with what 1 arrives.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressDialog.show(fragmentManager, null);
                    break;
            }
        }
    };


    public static void showHowToFix(Activity activity) {
        CustomizeDialog dialog = new CustomizeDialog(activity);

        String message = activity.getString(R.string.how_to_fix_content);
        String title = activity.getString(R.string.how_to_fix_title);
        dialog.setDialogTitleText(title);
        dialog.showSingleKnowBtnDialog(message);
    }

    public static void showConfirmDialog(Context activity, String message, String negativeText, String positiveText, String childUid) {
        // Null or empty labels fall back to the shared cancel and confirm strings.
        String cancelText = TextUtils.isEmpty(negativeText) ?
                activity.getString(R.string.cancel) : negativeText;
        String confirmText = TextUtils.isEmpty(positiveText) ?
                activity.getString(R.string.confirm) : positiveText;
        CustomizeDialog dialog = new CustomizeDialog(activity);
        dialog.setMultipleBtnText(cancelText, confirmText);
        dialog.showMultipleBtnCustomDialog(message, 2, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // Closes the dialog first, then stores childUid through
                // DistributionPrefs.setDistributionFindDevice.
                dialog.dismiss();
                DistributionPrefs.setDistributionFindDevice(childUid);

            }
        }, null);
    }

    public static void showOfflineDialog(final Activity activity, final boolean useHowToFix) {
        CustomizeDialog dialog = new CustomizeDialog(activity);
        dialog.setMultipleBtnText(activity.getResources().getString(R.string.how_to_fix), activity.getResources().getString(R.string.confirm));
        dialog.showMultipleBtnCustomDialog(ResourceHelper.getString(R.string.device_offline_content), 2, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();

                // useHowToFix picks the follow-up: true opens the how-to-fix dialog on the same
                // activity, false starts CocoDeviceOfflineTipsActivity.
                if (useHowToFix) {
                    BluetoothUtil.showHowToFix(activity);
                } else {
                    Intent intent = new Intent(activity, CocoDeviceOfflineTipsActivity.class);
                    activity.startActivity(intent);
                }
            }
        }, null);

    }

    private BluetoothUtil() {
    }


    /**
     * 魔方离线
     */
    public static void setupMagicCubeOffline(final CustomizeDialog dialog) {

        try {
            // A null dialog is ignored. Every setting below goes onto the caller's instance, with
            // text read from appContext.
            if (dialog != null) {
                dialog.title(appContext.getString(R.string.dialog_title_magiccube_offline));
                dialog.content(appContext.getString(R.string.dialog_content_magiccube_offline));
                dialog.btnText(appContext.getString(R.string.confirm));
                dialog.btnNum(1);
                String wallTextColor = AppSettingUtil.getFontColor();
                // A stored font colour goes to Color.parseColor, which throws on text it cannot
                // parse. The catch below swallows that, leaving the dialog configured up to that
                // point and not shown.
                if (!TextUtils.isEmpty(wallTextColor)) {
                    dialog.btnTextColor(Color.parseColor(wallTextColor));
                } else {
                    dialog.btnTextColor(appContext.getResources().getColor(R.color.green));
                }
                dialog.setOnBtnClickL(null, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                });
                // Skips show when this dialog is already on screen, so repeated calls don't show
                // it twice.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * 弹出不支持蓝牙的提示
     */
    public static void showBleNotSupported(final Activity activity) {
        // Any exception while building or showing the notice is swallowed, so a failure leaves no
        // dialog and reports no error.
        try {
            CustomizeDialog dialog = new CustomizeDialog(activity);
            dialog.setDialogTitleText(ResourceHelper.getString(R.string.dialog_title_ble_not_suport));
            dialog.showSingleKnowBtnDialog(ResourceHelper.getString(R.string.dialog_content_ble_not_suport));
        } catch (Exception e) {

        }
    }
}
