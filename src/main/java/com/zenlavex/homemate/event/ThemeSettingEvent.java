package com.zenlavex.homemate.event;

/**
 * Result of cmd 271, posted on the EventBus by the code that received it.
 */
public class ThemeSettingEvent extends BaseEvent {
    public ThemeSettingEvent(int cmd, long serial, int result) {
        super(cmd, serial, result);
    }
}
