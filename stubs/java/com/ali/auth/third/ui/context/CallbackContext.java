// Stand-in for the Alibaba account SDK (not served): a plain stand-in, only what the app calls.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    /** No login page of this SDK is ever opened, so no result belongs to it. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
