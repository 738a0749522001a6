package com.zenlavex.homemate.core.load;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells listeners that a load of a target has started (so a screen showing that data can follow
 * it).
 */
public class LoadNotifier {

    public interface Listener {
        void onLoadStateChanged(LoadTarget loadTarget);
    }

    private static final LoadNotifier INSTANCE = new LoadNotifier();

    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    public static LoadNotifier getInstance(Context context) {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyLoadStarted(LoadTarget loadTarget) {
        for (Listener listener : listeners) {
            listener.onLoadStateChanged(loadTarget);
        }
    }
}
