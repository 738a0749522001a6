package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.event.BaseEvent;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class QueryAdminFamilyEvent extends BaseEvent {
    private String userId;
    private List<Family> familyList;

    public QueryAdminFamilyEvent(BaseEvent event) {
        super(event);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFamilyList(List<Family> familyList) {
        this.familyList = familyList;
    }
}
