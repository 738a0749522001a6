package com.zenlavex.homemate.event;

/**
 * Result of cmd 70, posted on the EventBus by the code that received it.
 */
public class ModifyNicknameEvent extends BaseEvent {
    public ModifyNicknameEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
