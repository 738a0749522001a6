package com.zenlavex.homemate.event.clotheshorse;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of cmd 98/99, posted on the EventBus by the code that received it.
 */
public class ClotheShorseControlEvent extends BaseEvent {
    private String deviceId;

    public ClotheShorseControlEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
    }

    public ClotheShorseControlEvent(String uid, int cmd, long serial, int result, String deviceId) {
        super(cmd, serial, uid, result);
        this.deviceId = deviceId;
    }
}
