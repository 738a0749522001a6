package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Action;

/**
 * Result of cmd 15, posted on the EventBus by the code that received it. A property report (cmd 42)
 * is one too: its action (device and values) completes a pending control whose reply was missed.
 */
public class ControlDeviceEvent extends BaseEvent {
    private Action action;

    public ControlDeviceEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
    }

    protected ControlDeviceEvent(String uid, int cmd, long serial, int result, Action action) {
        this(uid, cmd, serial, result);
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
