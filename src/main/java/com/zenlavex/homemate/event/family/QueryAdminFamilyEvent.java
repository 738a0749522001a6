package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.event.BaseEvent;

import org.json.JSONObject;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class QueryAdminFamilyEvent extends BaseEvent {
    private JSONObject userId;
    private Object familyList;

    public QueryAdminFamilyEvent(BaseEvent arg0) {
        super(arg0);
    }

    public void setUserId(JSONObject userId) {
        this.userId = userId;
    }

    public void setFamilyList(Object familyList) {
        this.familyList = familyList;
    }
}
