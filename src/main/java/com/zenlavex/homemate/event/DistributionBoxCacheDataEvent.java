package com.zenlavex.homemate.event;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class DistributionBoxCacheDataEvent extends BaseEvent {
    private List boxDataList;

    public DistributionBoxCacheDataEvent(BaseEvent baseEvent, List boxDataList) {
        super(baseEvent);
        this.boxDataList = boxDataList;
    }
}
