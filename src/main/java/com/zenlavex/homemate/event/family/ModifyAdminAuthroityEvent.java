package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of cmd 231, posted on the EventBus by the code that received it.
 */
public class ModifyAdminAuthroityEvent extends BaseEvent {
    public ModifyAdminAuthroityEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
