package com.zenlavex.homemate.event;

/**
 * Result of cmd 152, posted on the EventBus by the code that received it.
 */
public class AlarmMuteSetEvent extends BaseEvent {
    public AlarmMuteSetEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }
}
