/*
 * Reports how a share ended: success, cancel, or failure with a message.
 */
package com.zenlavex.homemate.wxapi;

/**
 * 微信分享结果
 */
public interface OnResponseListener {
    void onSuccess();

    void onCancel();

    void onFail(String message);
}
