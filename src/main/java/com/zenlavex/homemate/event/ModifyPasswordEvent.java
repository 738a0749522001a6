package com.zenlavex.homemate.event;

/**
 * Result of cmd 36, posted on the EventBus by the code that received it.
 */
public class ModifyPasswordEvent extends BaseEvent {
    public ModifyPasswordEvent(int cmd, long serial, int result, Object extra) {
        super(cmd, serial, result);
    }
}
