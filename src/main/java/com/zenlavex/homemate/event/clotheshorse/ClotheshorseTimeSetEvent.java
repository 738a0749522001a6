package com.zenlavex.homemate.event.clotheshorse;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class ClotheshorseTimeSetEvent extends BaseEvent {
    public ClotheshorseTimeSetEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
    }
}
