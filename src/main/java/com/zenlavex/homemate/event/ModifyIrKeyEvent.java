package com.zenlavex.homemate.event;

/**
 * Result of cmd 64, posted on the EventBus by the code that received it.
 */
public class ModifyIrKeyEvent extends BaseEvent {
    public ModifyIrKeyEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
