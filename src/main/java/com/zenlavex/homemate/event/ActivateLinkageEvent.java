package com.zenlavex.homemate.event;

/**
 * Result of cmd 167, posted on the EventBus by the code that received it.
 */
public class ActivateLinkageEvent extends BaseEvent {
    private String linkageId;
    private int updateTime;

    public ActivateLinkageEvent(int cmd, long serial, int result, String uid, String linkageId, int updateTime) {
        super(cmd, serial, uid, result);
        this.linkageId = linkageId;
        this.updateTime = updateTime;
    }
}
