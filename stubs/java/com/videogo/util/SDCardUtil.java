// Stand-in for the EZOpenSDK / videogo library (not served): only what the app calls.
package com.videogo.util;

import android.os.Environment;

public class SDCardUtil {

    /** True when the host's external storage is mounted for writing. */
    public static boolean isSDCardUseable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
