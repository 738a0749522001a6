package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class ModifyFamilyMemberEvent extends BaseEvent {
    private Family familyAddFamilyUser;

    public ModifyFamilyMemberEvent(BaseEvent baseEvent, Family familyAddFamilyUser) {
        super(baseEvent);
        this.familyAddFamilyUser = familyAddFamilyUser;
    }
}
