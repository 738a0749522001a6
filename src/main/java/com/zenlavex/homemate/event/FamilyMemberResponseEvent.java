package com.zenlavex.homemate.event;

/**
 * Result of cmd 95/178, posted on the EventBus by the code that received it.
 */
public class FamilyMemberResponseEvent extends BaseEvent {
    public FamilyMemberResponseEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
