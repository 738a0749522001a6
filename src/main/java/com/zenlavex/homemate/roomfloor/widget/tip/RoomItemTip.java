package com.zenlavex.homemate.roomfloor.widget.tip;

/**
 * A room tip of a room chooser: the room, or the "add room" tip.
 */
public class RoomItemTip {
    private String roomId;
    private String roomName;
    private boolean addRoom;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setAddRoom(boolean addRoom) {
        this.addRoom = addRoom;
    }
}
