package com.zenlavex.homemate.event.lock;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class AuthCancelUnlockEvent extends BaseEvent {
    public AuthCancelUnlockEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }
}
