package com.zenlavex.homemate.event;

/**
 * Result of cmd 68, posted on the EventBus by the code that received it.
 */
public class GetEmailCodeEvent extends BaseEvent {
    public GetEmailCodeEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
