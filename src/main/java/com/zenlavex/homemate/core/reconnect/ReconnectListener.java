package com.zenlavex.homemate.core.reconnect;

/**
 * NetReconnector implements this and registers itself on every action it creates.
 */
public interface ReconnectListener {

    /**
     * 重连结果回调
     *
     * @param isLocal 是否是重连本地连接
     */
    void onReconnectFinish(ReconnectAction action, int result, boolean isLocal);

    /**
     * 重连进度通知
     */
    void onReconnectProgress(ReconnectAction action, int progress);
}
