// Stand-in for HopeSDK (com.lib.smartlib, the background-music cloud SDK; not served): a plain
// stand-in, only what the app calls.
package com.lib.smartlib;

import android.content.Context;

public class HopeSDK {

    public static void init(Context context, String appId, String productId, String appSecret) {
    }

    public static void setDebug(boolean debug) {
    }
}
