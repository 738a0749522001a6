package com.zenlavex.homemate.event;

import org.json.JSONObject;

/**
 * Result of cmd 255, posted on the EventBus by the code that received it.
 */
public class QueryFrimwareVersionEvent extends BaseEvent {
    private JSONObject jsonObject;

    public QueryFrimwareVersionEvent(int cmd, long serial, int result, JSONObject jsonObject) {
        super(cmd, serial, result);
        this.jsonObject = jsonObject;
    }
}
