package com.zenlavex.homemate.event;

/**
 * Result of cmd 155, posted on the EventBus by the code that received it.
 */
public class ControllerOnOffEvent extends BaseEvent {
    public ControllerOnOffEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }
}
