package com.zenlavex.homemate.event;

/**
 * Result of cmd 245, posted on the EventBus by the code that received it.
 */
public class SetDistributionBoxMainBreakEvent extends BaseEvent {
    public SetDistributionBoxMainBreakEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }
}
