package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class DeleteFamilyUserEvent extends BaseEvent {
    private String familyUserId;

    public DeleteFamilyUserEvent(BaseEvent baseEvent, String familyUserId) {
        super(baseEvent);
        this.familyUserId = familyUserId;
    }

    public String getFamilyUserId() {
        return familyUserId;
    }
}
