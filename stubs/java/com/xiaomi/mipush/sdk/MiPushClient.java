// Stand-in for the Xiaomi push SDK (not served): a plain stand-in, only what the app calls.
// MIUI push is used only where the host has Xiaomi's push service; registration never completes here.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class MiPushClient {

    public static boolean shouldUseMIUIPush(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.xiaomi.xmsf", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }

    /** The registration id, null until a registration completes (never here). */
    public static String getRegId(Context context) {
        return null;
    }

    /** Stops MIUI push for the app; nothing was registered here, so nothing changes. */
    public static void disablePush(Context context) {
    }
}
