// Stand-in for the Alibaba Baichuan trade SDK (not served): a plain stand-in, only what the app calls.
// Init is local and succeeds; no Taobao account can sign in here ("not signed in"), and no trade
// ever completes (unpaid).
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {

    /** Failure code: no Taobao account is signed in. */
    public static final int NOT_SIGNED_IN = 10003;

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return false;
    }

    /** Null: not signed in. */
    public Session getSession() {
        return null;
    }

    /** No Taobao login page exists here: the login fails as "not signed in". */
    public void showLogin(AlibcLoginCallback callback) {
        callback.onFailure(NOT_SIGNED_IN, "not signed in");
    }

    public void logout(AlibcLoginCallback callback) {
        callback.onFailure(NOT_SIGNED_IN, "not signed in");
    }
}
