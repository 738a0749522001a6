package com.zenlavex.homemate.event;

/**
 * Result of cmd 12, posted on the EventBus by the code that received it.
 */
public class DeleteFloorEvent extends BaseEvent {
    private String floorId;

    public DeleteFloorEvent(int cmd, long serial, int result, String floorId) {
        super(cmd, serial, result);
        this.floorId = floorId;
    }

    public String getFloorId() {
        return floorId;
    }
}
