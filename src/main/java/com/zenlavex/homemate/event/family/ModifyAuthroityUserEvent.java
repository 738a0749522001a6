package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of cmd 260, posted on the EventBus by the code that received it.
 */
public class ModifyAuthroityUserEvent extends BaseEvent {
    public ModifyAuthroityUserEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
