// Stand-in for HopeSDK (com.lib.smartlib, the background-music cloud SDK; not served): a plain
// stand-in, only what the app calls. Signing in hands out a token for the account; the token names
// the account to the other requests (HopeTcpBusiness).
package com.lib.smartlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class HopeLoginBusiness {

    private static final HopeLoginBusiness INSTANCE = new HopeLoginBusiness();
    private String token;

    public static HopeLoginBusiness getInstance() {
        return INSTANCE;
    }

    /** The token of the signed-in Hope account; null: not signed in. */
    public String getToken() {
        return token;
    }

    /**
     * Signs account in (answer {"status":0,"token":...}); an empty account is refused (status 1).
     */
    public void login(final String account, final HopeCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(account)) {
                    callback.onFail(1, "no account");
                    return;
                }
                token = "hope-" + account;
                callback.onSuccess("{\"status\":0,\"token\":\"" + token + "\"}");
            }
        });
    }
}
