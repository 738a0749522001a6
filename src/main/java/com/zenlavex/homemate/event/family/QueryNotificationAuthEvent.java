package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.bo.QueryNotificationData;
import com.zenlavex.homemate.event.BaseEvent;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class QueryNotificationAuthEvent extends BaseEvent {
    private String familyId;
    private String objId;
    private List<QueryNotificationData> data;

    public QueryNotificationAuthEvent(BaseEvent event) {
        super(event);
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setData(List<QueryNotificationData> data) {
        this.data = data;
    }
}
