package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class JoinFamilyAsAdminEvent extends BaseEvent {
    public JoinFamilyAsAdminEvent(BaseEvent baseEvent) {
        super(baseEvent);
    }
}
