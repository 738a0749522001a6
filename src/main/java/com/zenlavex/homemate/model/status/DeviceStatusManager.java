package com.zenlavex.homemate.model.status;

import android.content.Context;

import com.zenlavex.homemate.callback.StatusListener;
import com.zenlavex.homemate.event.clotheshorse.ClotheShorseStatusReportEvent;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import de.greenrobot.event.EventBus;

/**
 * Hands each clothes-horse status report (cmd 99, stored before it is posted) to the registered
 * listeners on the main thread. Listeners are held weakly, so a closed screen drops out by itself.
 */
public class DeviceStatusManager {
    private static DeviceStatusManager instance;
    private final Set<StatusListener> listeners = Collections.newSetFromMap(new WeakHashMap<StatusListener, Boolean>());

    private DeviceStatusManager() {
        EventBus.getDefault().register(this);
    }

    public static synchronized DeviceStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceStatusManager();
        }
        return instance;
    }

    public void register(StatusListener listener) {
        listeners.add(listener);
    }

    public void onEventMainThread(ClotheShorseStatusReportEvent event) {
        if (event.getStatus() == null) {
            return;
        }
        for (StatusListener listener : listeners.toArray(new StatusListener[0])) {
            listener.onStatusChanged(event.getStatus());
        }
    }
}
