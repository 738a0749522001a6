/*
 * Tracks the feedback unread count through two static entry points. refreshUnreadCount asks the
 * feedback SDK asynchronously. On success it saves the count and posts a FeedBackEvent. On error
 * it only logs, so the saved count stays unchanged and no event is posted. checkFeedBack makes no
 * request: it reposts the saved count so the red dot can be redrawn from local state.
 */
package com.zenlavex.homemate.feedback;

import android.content.Context;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.FeedBackEvent;
import com.zenlavex.homemate.util.SPUtils;

import de.greenrobot.event.EventBus;

/**
 * 意见反馈未读数：保存在 "key_feed_unread"，变化时发送 FeedBackEvent（红点）
 */
public class FeedBackService {

    /**
     * 向反馈服务查询未读数
     */
    public static void refreshUnreadCount() {
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(int unreadCount) {
                Context context = ViHomeProApp.getGlobalContext();
                // Without a global context only the save is skipped; the fresh count is still
                // posted below.
                if (context != null) {
                    SPUtils.put(context, "key_feed_unread", unreadCount);
                }
                EventBus.getDefault().post(new FeedBackEvent(unreadCount));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                DebugLog.getFeedbackLog().warn("errorCode:" + errorCode + ",errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * 按已保存的未读数刷新显示
     */
    public static void checkFeedBack() {
        Context context = ViHomeProApp.getGlobalContext();
        // With no context, 0 is posted. The cast expects the stored value to be an Integer, which
        // is the type refreshUnreadCount writes.
        int unreadCount = context == null ? 0 : (Integer) SPUtils.get(context, "key_feed_unread", 0);
        EventBus.getDefault().post(new FeedBackEvent(unreadCount));
    }
}
