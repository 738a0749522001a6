package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Action;

/**
 * Result of cmd 15, posted on the EventBus by the code that received it.
 */
public class ControlDeviceEvent extends BaseEvent {
    private Action action;

    public ControlDeviceEvent(String uid, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
    }

    public Action getAction() {
        return action;
    }
}
