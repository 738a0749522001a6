/*
 * Keeps one process-wide set of store-page listeners; pages register and unregister themselves,
 * and callers iterate getListeners to notify them.
 */
package com.zenlavex.homemate.user.store;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 商城页面注册的淘宝页面监听（TaobaoJsBridge 从网页 JS 调用时通知它们打开商品、购物车或分享信息）
 */
public class TaobaoListenerRegistry {
    private static final TaobaoListenerRegistry instance = new TaobaoListenerRegistry();
    /**
     * CopyOnWriteArraySet can be iterated while another thread adds or removes listeners, and
     * registering the same listener twice keeps only one entry.
     */
    private final Set<TaobaoOpenListener> listeners = new CopyOnWriteArraySet<>();

    public static TaobaoListenerRegistry getInstance() {
        return instance;
    }

    public void register(TaobaoOpenListener listener) {
        listeners.add(listener);
    }

    public void unregister(TaobaoOpenListener listener) {
        listeners.remove(listener);
    }

    /**
     * This returns the live set itself, not a copy.
     */
    public Set<TaobaoOpenListener> getListeners() {
        return listeners;
    }
}
