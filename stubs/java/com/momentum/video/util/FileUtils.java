// Stand-in for the momentum video library (Danale cloud records, not served): a plain stand-in, only
// what the app calls.
package com.momentum.video.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** Where the thumbnail of a cloud record is kept: the app's cache, one file per token and message. */
    public static String getRecordThumbPath(Context context, String accessToken, String msgId) {
        File dir = new File(context.getCacheDir(), "record_thumb");
        return new File(dir, accessToken + "_" + msgId + ".jpg").getAbsolutePath();
    }
}
