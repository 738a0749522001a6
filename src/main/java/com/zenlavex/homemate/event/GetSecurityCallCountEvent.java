package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.SecLeftCallCount;

/**
 * Result of cmd 132, posted on the EventBus by the code that received it.
 */
public class GetSecurityCallCountEvent extends BaseEvent {
    private SecLeftCallCount count;

    public GetSecurityCallCountEvent(int cmd, long serial, int result, SecLeftCallCount count) {
        super(cmd, serial, result);
        this.count = count;
    }
}
