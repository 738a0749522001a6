package com.zenlavex.homemate.event.bindaction.remote;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class RemoteBindEvent extends BaseEvent {
    private RemoteBindEventAction action;

    public RemoteBindEvent(RemoteBindEventAction action, String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
        this.action = action;
    }
}
