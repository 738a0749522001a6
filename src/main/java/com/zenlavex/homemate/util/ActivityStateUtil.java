package com.zenlavex.homemate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.CameraInfoDao;
import com.zenlavex.homemate.device.danale.CameraModelUtils;
import com.zenlavex.homemate.device.danale.DanaleDeviceVideoActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;

/**
 * Opens a device's pages and tells whether the app or a screen is in front.
 */
public class ActivityStateUtil {

    /**
     * The device's settings page; a Bluetooth lock (type 107), a Danale camera, the IR blaster, its
     * remotes, the colour light and the CO / formaldehyde sensors open their own page,
     * whose bar leads to the settings (as VoiceDevicePresenter.jumpControl opens them).
     */
    public static void startDeviceSetting(Context context, Device device) {
        if (isOwnPageDevice(device)) {
            openDeviceActivity(context, device);
            return;
        }
        ActivityJumper.jump(context, device != null && device.getDeviceType() == 107 ? SmartLockActivity.class
                : isDanaleCamera(device) ? DanaleDeviceVideoActivity.class : BaseDeviceSettingActivity.class, device);
    }

    /**
     * The IR blaster, the remotes under it, the colour light and the CO / formaldehyde sensors: the
     * home page fetches a remote's IR data before opening it, so the page meant is the device's own
     * (DeviceDisplayUtil).
     */
    private static boolean isOwnPageDevice(Device device) {
        return device != null && (device.getDeviceType() == 30 || device.getDeviceType() == 116
                || device.getDeviceType() == 65 || device.getDeviceType() == 66
                || DeviceCapabilities.isRouterLinkedDevice(device));
    }

    private static boolean isDanaleCamera(Device device) {
        CameraInfo cameraInfo = device != null && device.getDeviceType() == 14
                ? new CameraInfoDao().findByUid(device.getUid()) : null;
        return cameraInfo != null && CameraModelUtils.isDanaleCameraType(cameraInfo.getType());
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
