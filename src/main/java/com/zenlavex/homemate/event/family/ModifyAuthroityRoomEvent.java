package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.event.BaseEvent;

/**
 * Result of cmd 236, posted on the EventBus by the code that received it.
 */
public class ModifyAuthroityRoomEvent extends BaseEvent {
    private int isAuthorized;
    private String roomId;

    public ModifyAuthroityRoomEvent(int cmd, long serial, int result, int isAuthorized, String roomId) {
        super(cmd, serial, result);
        this.isAuthorized = isAuthorized;
        this.roomId = roomId;
    }
}
