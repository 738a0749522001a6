package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of cmd 237, posted on the EventBus by the code that received it.
 */
public class ModifyAuthroityDeviceEvent extends BaseEvent {
    public ModifyAuthroityDeviceEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
