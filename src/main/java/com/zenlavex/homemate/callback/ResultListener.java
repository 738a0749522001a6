package com.zenlavex.homemate.callback;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Receives the result event of a command; the nested types also hand over parsed data.
 */
public interface ResultListener {
    void onResultReturn(BaseEvent event);

    interface DataResultListener {
        void onDataReturn(BaseEvent event, Object[] results);
    }

    interface ResultEventListener {
        void onResult(BaseEvent event, Object[] objects);
    }

    interface AddDeviceCallback {
        void onResult(BaseEvent event, Object object);
    }
}
