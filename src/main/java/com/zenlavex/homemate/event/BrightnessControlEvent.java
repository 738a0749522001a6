package com.zenlavex.homemate.event;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class BrightnessControlEvent extends BaseEvent {
    public BrightnessControlEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }
}
