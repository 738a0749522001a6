package com.zenlavex.homemate.callback;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Receives the result event of a request.
 */
public interface EventDataListener {
    void onResultReturn(BaseEvent event);
}
