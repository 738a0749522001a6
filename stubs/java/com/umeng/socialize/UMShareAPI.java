// Stand-in for the Umeng share SDK (not served): a plain stand-in, only what the app calls.
// No platform is reachable here, so no third-party sign-in ever completes ("not signed in").
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Accounts a person (or a test) signed in with on this machine, by platform; none by default. */
    private static final Map<SHARE_MEDIA, Map<String, String>> signedIn = new EnumMap<>(SHARE_MEDIA.class);

    /** Signs in on a platform with the given user info (keys uid, name, iconurl, accessToken); null signs out. */
    public static void setSignedIn(SHARE_MEDIA platform, Map<String, String> userInfo) {
        if (userInfo == null) {
            signedIn.remove(platform);
        } else {
            signedIn.put(platform, userInfo);
        }
    }

    /** Answers the signed-in user's info, or an error when no one is signed in on the platform. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> info = signedIn.get(platform);
        if (info == null) {
            listener.onError(platform, 2, new IllegalStateException("not signed in"));
        } else {
            listener.onComplete(platform, 2, info);
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        boolean had = signedIn.remove(platform) != null;
        if (listener == null) {
            return;
        }
        if (had) {
            listener.onComplete(platform, 1, new java.util.HashMap<String, String>());
        } else {
            listener.onError(platform, 1, new IllegalStateException("not signed in"));
        }
    }
}
