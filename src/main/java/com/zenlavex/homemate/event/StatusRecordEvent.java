package com.zenlavex.homemate.event;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class StatusRecordEvent extends BaseEvent {
    private List list;

    public StatusRecordEvent(BaseEvent event, List list) {
        super(event);
        this.list = list;
    }
}
