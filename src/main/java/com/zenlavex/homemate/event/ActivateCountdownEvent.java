package com.zenlavex.homemate.event;

/**
 * Result of cmd 112, posted on the EventBus by the code that received it.
 */
public class ActivateCountdownEvent extends BaseEvent {
    private int updateTime;

    public ActivateCountdownEvent(int cmd, long serial, int result, int updateTime) {
        super(cmd, serial, result);
        this.updateTime = updateTime;
    }
}
