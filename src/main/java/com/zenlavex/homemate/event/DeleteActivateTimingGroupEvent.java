package com.zenlavex.homemate.event;

/**
 * Result of cmd 136, posted on the EventBus by the code that received it.
 */
public class DeleteActivateTimingGroupEvent extends BaseEvent {
    private String timingGroupId;

    public DeleteActivateTimingGroupEvent(int cmd, long serial, int result, String timingGroupId) {
        super(cmd, serial, result);
        this.timingGroupId = timingGroupId;
    }

    public String getTimingGroupId() {
        return timingGroupId;
    }
}
