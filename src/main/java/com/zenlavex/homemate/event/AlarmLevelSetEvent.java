package com.zenlavex.homemate.event;

/**
 * Result of cmd 149/152, posted on the EventBus by the code that received it.
 */
public class AlarmLevelSetEvent extends BaseEvent {
    private String level;
    private int value1;
    private int value2;

    public AlarmLevelSetEvent(int cmd, long serial, String uid, int result) {
        super(cmd, serial, uid, result);
    }

    public AlarmLevelSetEvent(int cmd, long serial, String uid, String level, int value1, int value2, int result) {
        super(cmd, serial, uid, result);
        this.level = level;
        this.value1 = value1;
        this.value2 = value2;
    }
}
