package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class ModifyFamilyEvent extends BaseEvent {
    private Family familyModify;

    public ModifyFamilyEvent(BaseEvent baseEvent, Family familyModify) {
        super(baseEvent);
        this.familyModify = familyModify;
    }
}
