package com.zenlavex.homemate.event;

/**
 * Result of cmd 11, posted on the EventBus by the code that received it.
 */
public class ModifyHomeNameEvent extends BaseEvent {
    public ModifyHomeNameEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
    }
}
