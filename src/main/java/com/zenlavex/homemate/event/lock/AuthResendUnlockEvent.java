package com.zenlavex.homemate.event.lock;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class AuthResendUnlockEvent extends BaseEvent {
    public AuthResendUnlockEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }
}
