package com.zenlavex.homemate.user;

import android.app.Activity;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;

/**
 * The tests' WeChat account signed in on the phone (the share stand-in signs no one in): with this
 * shadow (@Config(shadows = SignedInWeChat.class)) the share API answers {@link #account} on WeChat,
 * and an error while it is null.
 */
@Implements(UMShareAPI.class)
public class SignedInWeChat {
    /** The signed-in account's user info (uid, name, iconurl, accessToken), null when none. */
    static Map<String, String> account;

    @Resetter
    public static void reset() {
        account = null;
    }

    @Implementation
    protected void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (account == null || platform != SHARE_MEDIA.WEIXIN) {
            listener.onError(platform, 2, new IllegalStateException("not signed in"));
        } else {
            listener.onComplete(platform, 2, account);
        }
    }
}
