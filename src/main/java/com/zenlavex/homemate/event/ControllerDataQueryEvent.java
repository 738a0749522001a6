package com.zenlavex.homemate.event;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class ControllerDataQueryEvent extends BaseEvent {
    private List infos;

    public ControllerDataQueryEvent(BaseEvent baseEvent, List infos) {
        super(baseEvent);
        this.infos = infos;
    }
}
