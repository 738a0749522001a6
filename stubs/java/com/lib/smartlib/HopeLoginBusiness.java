// Stand-in for HopeSDK (com.lib.smartlib, the background-music cloud SDK; not served): a plain
// stand-in, only what the app calls.
package com.lib.smartlib;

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
}
