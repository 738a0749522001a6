package com.zenlavex.homemate.event;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class CancelCollectChannelEvent extends BaseEvent {
    private String channelCollectionId;

    public CancelCollectChannelEvent(int cmd, long serial, int result, String channelCollectionId) {
        super(cmd, serial, result);
        this.channelCollectionId = channelCollectionId;
    }
}
