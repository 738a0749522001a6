// Stand-in for the Alibaba feedback SDK (not served): a plain stand-in, only what the app calls.
package com.alibaba.sdk.android.feedback.util;

import android.content.Context;

public interface FeedbackErrorCallback {

    void onError(Context context, String errMsg, ErrorCode errCode);
}
