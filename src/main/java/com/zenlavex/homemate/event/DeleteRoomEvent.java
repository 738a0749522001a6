package com.zenlavex.homemate.event;

/**
 * Result of cmd 13, posted on the EventBus by the code that received it.
 */
public class DeleteRoomEvent extends BaseEvent {
    private String roomId;

    public DeleteRoomEvent(int cmd, long serial, int result, String roomId) {
        super(cmd, serial, result);
        this.roomId = roomId;
    }
}
