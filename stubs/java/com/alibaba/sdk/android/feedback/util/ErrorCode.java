// Stand-in for the Alibaba feedback SDK (not served): a plain stand-in, only what the app calls.
package com.alibaba.sdk.android.feedback.util;

public enum ErrorCode {
    NETWORK_ERROR
}
