package com.zenlavex.homemate.event;

/**
 * Result of cmd 49, posted on the EventBus by the code that received it.
 */
public class GetSmsCodeEvent extends BaseEvent {
    public GetSmsCodeEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
