/*
 * Relays table reads reported by LoadTableManager to its own listeners, passing on only those with
 * result 0. The single instance subscribes itself to LoadTableManager the first time getInstance
 * runs, so no result reaches listeners before that call.
 */
package com.zenlavex.homemate.core.load;

import android.content.Context;

import com.zenlavex.homemate.core.load.table.LoadTableManager;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells listeners (on the main thread) each table that was read successfully.
 */
public class LoadObserver implements LoadTableManager.LoadTableListener {

    public interface LoadListener {
        void onLoad(LoadTarget target);
    }

    private static LoadObserver instance;

    private final CopyOnWriteArraySet<LoadListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Synchronized so that two first callers cannot create two instances that would both be
     * registered and report each read twice.
     */
    public static synchronized LoadObserver getInstance(Context context) {
        if (instance == null) {
            instance = new LoadObserver();
            LoadTableManager.getInstance(context.getApplicationContext()).addLoadListener(instance);
        }
        return instance;
    }

    public void addListener(LoadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoadListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onLoadResult(LoadTarget loadTarget, boolean hasData, int result) {
        // hasData is not checked, so listeners also hear about reads that stored no rows.
        if (result == 0) {
            for (LoadListener listener : listeners) {
                listener.onLoad(loadTarget);
            }
        }
    }
}
