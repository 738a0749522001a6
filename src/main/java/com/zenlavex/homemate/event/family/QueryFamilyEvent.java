/*
 * Built on an existing BaseEvent and then filled in through setters with the user id, family list
 * and type. The getters return whatever the setters last stored. Until a setter runs, its field
 * reads as null, or 0 for type.
 */
package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.event.BaseEvent;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class QueryFamilyEvent extends BaseEvent {
    private String userId;
    private List<Family> familyList;
    private int type;

    public QueryFamilyEvent(BaseEvent event) {
        super(event);
    }

    public String getUserId() {
        return userId;
    }

    public List<Family> getFamilyList() {
        return familyList;
    }

    public int getType() {
        return type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFamilyList(List<Family> familyList) {
        this.familyList = familyList;
    }
}
