package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.ChannelCollection;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class CollectChannelEvent extends BaseEvent {
    private ChannelCollection channelCollection;

    public CollectChannelEvent(int cmd, long serial, int result, ChannelCollection channelCollection) {
        super(cmd, serial, result);
        this.channelCollection = channelCollection;
    }
}
