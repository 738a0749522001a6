// Stand-in for the Umeng share SDK (not served): a plain stand-in, only what the app calls.
// No platform is reachable here, so no third-party sign-in ever completes ("not signed in").
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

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
}
