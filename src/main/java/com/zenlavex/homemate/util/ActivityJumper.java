package com.zenlavex.homemate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.homemate.bo.Device;

/**
 * Starts the app's screens, optionally with a device (extra "device") or prepared extras.
 */
public class ActivityJumper {

    public static void jump(Context context, Class<?> cls) {
        jump(context, cls, new Intent());
    }

    public static void jump(Context context, Class<?> cls, Device device) {
        Intent intent = new Intent();
        intent.putExtra("device", device);
        jump(context, cls, intent);
    }

    /**
     * Starts cls with the extras of intent. A context that is not an Activity starts it in a new
     * task, as Android requires.
     */
    public static void jump(Context context, Class<?> cls, Intent intent) {
        intent.setClass(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void jumpAndFinish(Activity activity, Class<?> cls, Device device) {
        jump(activity, cls, device);
        activity.finish();
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityWithAnim(Activity activity, Class<?> cls, int enterAnim, int exitAnim) {
        jump(activity, cls);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
