// Stand-in for the Alibaba feedback SDK (not served): a plain stand-in, only what the app calls.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.feedback.util.FeedbackErrorCallback;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {

    /** The application context, set by init. */
    public static Context mContext;

    public static void addErrorCallback(FeedbackErrorCallback callback) {
    }

    public static void init(Application application, String appKey) {
        mContext = application.getApplicationContext();
    }

    /**
     * Unread answers to the user's feedback. No feedback service runs here, so nothing was answered:
     * 0 unread, or an error before init.
     */
    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (mContext == null) {
            callback.onError(-1, "not initialised");
        } else {
            callback.onSuccess(0);
        }
    }
}
