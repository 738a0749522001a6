package com.zenlavex.homemate.event;

import com.zenlavex.homemate.core.load.ReadDataResult;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class QueryDataEvent extends BaseEvent {
    private ReadDataResult readDataResult;

    public QueryDataEvent(ReadDataResult readDataResult) {
        this.readDataResult = readDataResult;
    }

    public ReadDataResult getReadDataResult() {
        return readDataResult;
    }
}
