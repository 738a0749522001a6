// Stand-in for the Danale camera SDK (not served): a plain stand-in, only what the app calls. There is
// no camera service here: a session logs in with the token it is given, its device list is the
// family's cameras of danale/cameras.json and those added through it (kept in the app's
// preferences), and every connection and player call reports its outcome back to the caller's
// handler on the main thread.
package com.danale.video.sdk;

import android.content.Context;

import com.danale.video.comm.entity.ApiType;
import com.danale.video.sdk.platform.entity.Session;

public class Danale {

    private static Context context;

    public static void initialize(Context context, ApiType apiType, String appId) {
        Danale.context = context.getApplicationContext();
    }

    /** Null before initialize. */
    public static Context getContext() {
        return context;
    }

    /** The logged-in session, null when none. */
    public static Session getSession() {
        return Session.current();
    }
}
