/*
 * Hands a web link to WeChat's share screen as a plain-text send intent and reports the outcome to
 * an optional listener. Callbacks go out only between register() and unregister(), and only while
 * a listener is set; otherwise results are dropped.
 */
package com.zenlavex.homemate.wxapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zenlavex.homemate.util.AppUtils;

/**
 * 分享网页到微信：scene 0 发送给朋友，1 分享到朋友圈。交给微信的分享页面，结果在注册期间回调给监听器。
 */
public class WXShare {

    private final Context context;
    private OnResponseListener listener;
    private boolean registered;

    public WXShare(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(OnResponseListener listener) {
        this.listener = listener;
    }

    public void register() {
        registered = true;
    }

    public void unregister() {
        registered = false;
    }

    /**
     * The context argument is used only for the install check; the stored application context
     * starts the activity. Any scene other than 1 opens the send-to-friend screen.
     */
    public void shareUrl(int scene, Context context, String url, String title, String description, Bitmap icon) {
        if (!AppUtils.isWeChatInstalled(context)) {
            notifyFail("WeChat is not installed");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName("com.tencent.mm", scene == 1
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Title, description and url travel as one text, one per line.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.context.startActivity(intent);
            // Success here means the share screen was started, not that the user finished sharing.
            if (registered && listener != null) {
                listener.onSuccess();
            }
        } catch (ActivityNotFoundException e) {
            notifyFail(e.getMessage());
        }
    }

    private void notifyFail(String message) {
        if (registered && listener != null) {
            listener.onFail(message);
        }
    }
}
