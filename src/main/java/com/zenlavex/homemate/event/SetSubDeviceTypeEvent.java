package com.zenlavex.homemate.event;

/**
 * Result of cmd 218, posted on the EventBus by the code that received it.
 */
public class SetSubDeviceTypeEvent extends BaseEvent {
    public SetSubDeviceTypeEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
