// Stand-in for the Alibaba feedback SDK (not served): the answer of the unread-feedback count query.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int unreadCount);

    void onError(int errorCode, String errorMessage);
}
