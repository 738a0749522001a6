// Stand-in for the ColourLife oauth SDK (not served): a plain stand-in, only what the app calls.
package cn.colourlife.oauthlogin.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class CzyOauthManager {

    static final String APP_PACKAGE = "cn.net.cyberway";

    /**
     * Opens the ColourLife app to sign in; without that app on the host nothing can sign in and
     * ActivityNotFoundException is thrown.
     */
    public static void registerCzy(Context context, String appKey) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(APP_PACKAGE);
        if (intent == null) {
            throw new ActivityNotFoundException("ColourLife app not installed");
        }
        intent.putExtra("appKey", appKey);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
