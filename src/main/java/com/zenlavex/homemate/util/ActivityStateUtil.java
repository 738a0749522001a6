package com.zenlavex.homemate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;

/**
 * Opens a device's pages and tells whether the app or a screen is in front.
 */
public class ActivityStateUtil {

    /**
     * The device's settings page.
     */
    public static void startDeviceSetting(Context context, Device device) {
        ActivityJumper.jump(context, BaseDeviceSettingActivity.class, device);
    }

    /**
     * The device's own page (its control screen).
     */
    public static void openDeviceActivity(Context context, Device device) {
        Intent intent = new Intent();
        intent.putExtra("device", device);
        intent.setClassName(context, DeviceDisplayUtil.getSettingActivityName(device));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Whether activity is the screen in front.
     */
    public static boolean isForeground(Activity activity) {
        return activity != null && !activity.isFinishing()
                && AppUtils.isActivityForeground(activity, activity.getClass().getName());
    }

    public static boolean isAppForeground(Activity activity) {
        return activity != null && AppUtils.isAppOnForeground(activity);
    }

    /**
     * Back to the login screen for userName, which shows errorCode (12: wrong password).
     */
    public static void toLoginActivity(Activity activity, String userName, String source, int errorCode) {
        Intent intent = new Intent().setClassName(activity, "com.zenlavex.homemate.user.LoginActivity");
        intent.putExtra("account", userName);
        intent.putExtra("toMainSource", source);
        intent.putExtra("errorCode", errorCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
