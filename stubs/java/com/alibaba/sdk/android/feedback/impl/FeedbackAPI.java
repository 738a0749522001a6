// Stand-in for the Alibaba feedback SDK (not served): a plain stand-in, only what the app calls.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.feedback.util.FeedbackErrorCallback;

public class FeedbackAPI {

    /** The application context, set by init. */
    public static Context mContext;

    public static void addErrorCallback(FeedbackErrorCallback callback) {
    }

    public static void init(Application application, String appKey) {
        mContext = application.getApplicationContext();
    }
}
