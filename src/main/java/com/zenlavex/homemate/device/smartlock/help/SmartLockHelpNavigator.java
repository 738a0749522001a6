package com.zenlavex.homemate.device.smartlock.help;

import android.app.Activity;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;

/**
 * Help about a Bluetooth lock.
 */
public class SmartLockHelpNavigator {

    /**
     * Shows how the lock's records and alarms work.
     */
    public static void openHelp(Activity activity, Device device) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CustomizeDialog dialog = new CustomizeDialog(activity);
        dialog.setDialogTitleText(device == null ? "" : device.getDeviceName());
        dialog.showSingleBtnDialog(activity.getString(R.string.ble_lock_help_content));
    }

    /**
     * @return how many days the lock has been guarding the home (since it was added)
     */
    public static String getSafeTipValue(Device device) {
        long since = device == null ? System.currentTimeMillis() : device.getCreateTime();
        return String.valueOf(Math.max(1, (System.currentTimeMillis() - since) / 86400000L + 1));
    }
}
