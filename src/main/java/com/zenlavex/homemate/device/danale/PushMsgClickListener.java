/*
 * Callback through which a list row passes on its clicked push message.
 */
package com.zenlavex.homemate.device.danale;

/***
 * 推送消息item点击的响应接口
 */
public interface PushMsgClickListener {
    public void onPushMsgClick(Object pushMsg);
}
