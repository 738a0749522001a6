/*
 * Asks ConnectionManager on the main thread whether the server is connected and passes the result
 * to two callback lists. Listeners always hear the result. Observers are skipped when the check
 * fails and NetworkStatusHelper already records no network. requestCheck only queues the work.
 */
package com.zenlavex.homemate.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.prefs.NetworkStatusHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 在主线程回调网络状态，多次调用requestCheck()时未处理的检查会被合并。
 */
public class NetStateNotifier implements Handler.Callback {
    private static NetStateNotifier instance = null;
    private Handler handler;
    private volatile int stateVersion = 0;

    private List<NetStateObserver> callbacks;
    private List<NetStateListener> listeners;

    private NetStateNotifier() {
        callbacks = new ArrayList<NetStateObserver>();
        listeners = new ArrayList<NetStateListener>();
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public static NetStateNotifier getInstance() {
        if (instance == null) {
            instance = new NetStateNotifier();
        }

        return instance;
    }

    public void requestCheck() {
        Message msg = handler.obtainMessage(1);
        msg.arg1 = 0;

        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // Dropping the other pending what-1 messages here is what merges a burst of
            // requestCheck calls into one pass.
            handler.removeMessages(1);

            boolean available;

            available = ConnectionManager.isServerConnected();

            // Listeners get every result, including repeated failures.
            for (NetStateListener l : this.listeners) {
                if (l != null) {
                    l.onNetStateChanged(available);
                }
            }

            // Example: with the stored status false and the server unreachable, observers hear
            // nothing; if either is true, they receive the current value.
            if (!available && !NetworkStatusHelper.getNetworkStatus()) {
                DebugLog.getCommAlt().warn("上一次网络状态：无外网，当前页无外网，不回调网络状态。");
            } else {
                for (NetStateObserver cb : this.callbacks) {
                    if (cb != null) {
                        cb.onNetStateChecked(available);
                    }
                }
            }
        }

        // Returning false lets the Handler's own handleMessage run as well, which does nothing in
        // a plain Handler.
        return false;
    }

    public interface NetStateObserver {
        void onNetStateChecked(boolean available);
    }

    public interface NetStateListener {
        void onNetStateChanged(boolean available);
    }
}
