/*
 * Callback through which AdLoader hands over freshly fetched, error-free ad information.
 */
package com.zenlavex.homemate.common.ad;

/**
 * 广告信息接收监听器
 */
public interface AdInfoListener {
    void onAdInfoReceived(ADInfo adInfo);
}
