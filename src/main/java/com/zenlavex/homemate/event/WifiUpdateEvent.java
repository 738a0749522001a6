package com.zenlavex.homemate.event;

/**
 * Result of cmd 76, posted on the EventBus by the code that received it.
 */
public class WifiUpdateEvent extends BaseEvent {
    private int progress;
    private String errReason;

    public WifiUpdateEvent(int cmd, long serial, int result, String uid, int progress, String errReason) {
        super(cmd, serial, uid, result);
        this.progress = progress;
        this.errReason = errReason;
    }

    public String getErrorReason() {
        return errReason;
    }
}
