package com.zenlavex.homemate.event;

/**
 * Result of cmd 154, posted on the EventBus by the code that received it.
 */
public class ControllerSortEvent extends BaseEvent {
    public ControllerSortEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }
}
