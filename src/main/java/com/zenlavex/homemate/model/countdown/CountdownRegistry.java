/*
 * Keeps one process-wide set of listeners and passes clothes-horse countdowns to them from two
 * EventBus events. Each ClotheShorseTimeReportEvent passes its single countdown. Each ViewEvent
 * that names the clotheShorseCountdown table passes every row read from that table. Null
 * countdowns are dropped before any listener is called. The instance registers itself on the
 * default EventBus when it is first created.
 */
package com.zenlavex.homemate.model.countdown;

import android.content.Context;

import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseCountdown;
import com.zenlavex.homemate.callback.ActionResultListener;
import com.zenlavex.homemate.dao.ClotheShorseCountdownDao;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.event.clotheshorse.ClotheShorseTimeReportEvent;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Tells its listeners about clothes-horse countdown changes: the device's report (cmd 102) and a
 * reload of the clotheShorseCountdown table (after a change through the server). Listeners pick
 * the device they show.
 */
public class CountdownRegistry {
    private static CountdownRegistry instance;
    /**
     * A LinkedHashSet keeps registration order and ignores duplicate registrations, so each
     * listener gets each countdown once.
     */
    private final Set<ActionResultListener> listeners = new LinkedHashSet<>();

    private CountdownRegistry() {
        EventBus.getDefault().register(this);
    }

    /**
     * Synchronized so that two threads cannot each create a registry, which would register two
     * receivers on the EventBus.
     */
    public static synchronized CountdownRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new CountdownRegistry();
        }
        return instance;
    }

    public void register(ActionResultListener listener) {
        listeners.add(listener);
    }

    public void unregister(ActionResultListener listener) {
        listeners.remove(listener);
    }

    public void onEventMainThread(ClotheShorseTimeReportEvent event) {
        notifyListeners(event.getCountdown());
    }

    public void onEventMainThread(ViewEvent event) {
        if (event.tableNames != null && event.tableNames.contains("clotheShorseCountdown")) {
            // Every device's row is passed on, not just the changed one, so a listener showing one
            // device also receives the other devices' rows.
            List<ClotheShorseCountdown> countdowns = new ClotheShorseCountdownDao().findAll();
            for (ClotheShorseCountdown countdown : countdowns) {
                notifyListeners(countdown);
            }
        }
    }

    private void notifyListeners(ClotheShorseCountdown countdown) {
        if (countdown == null) {
            return;
        }
        // Iterating over a copy lets a listener register or unregister inside its callback without
        // a ConcurrentModificationException.
        for (ActionResultListener listener : new LinkedHashSet<>(listeners)) {
            listener.onCountdownChanged(countdown);
        }
    }
}
