package com.zenlavex.homemate.event;

/**
 * Result of cmd 5, posted on the EventBus by the code that received it.
 */
public class DeviceSearchEvent extends BaseEvent {
    private String familyId;

    public DeviceSearchEvent(int cmd, long serial, String familyId, int result) {
        super(cmd, serial, result);
        this.familyId = familyId;
    }
}
