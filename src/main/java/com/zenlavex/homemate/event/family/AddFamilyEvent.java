package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class AddFamilyEvent extends BaseEvent {
    private Family familyAdd;

    public AddFamilyEvent(BaseEvent baseEvent, Family familyAdd) {
        super(baseEvent);
        this.familyAdd = familyAdd;
    }

    public Family getFamily() {
        return familyAdd;
    }
}
