package com.zenlavex.homemate.event;

import org.json.JSONObject;

/**
 * Result of cmd 52, posted on the EventBus by the code that received it.
 */
public class AddFloorAndRoomEvent extends BaseEvent {
    private JSONObject jsonObject;

    public AddFloorAndRoomEvent(int cmd, long serial, int result, JSONObject jsonObject) {
        super(cmd, serial, result);
        this.jsonObject = jsonObject;
    }
}
