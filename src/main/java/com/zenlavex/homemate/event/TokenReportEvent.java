package com.zenlavex.homemate.event;

/**
 * Result of cmd 83, posted on the EventBus by the code that received it.
 */
public class TokenReportEvent extends BaseEvent {
    public TokenReportEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
