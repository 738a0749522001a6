package com.zenlavex.homemate.bo;

/**
 * One row of the room table (field names as the server JSON and the columns name them).
 */
public class Room extends BaseBo {

    private String roomId;
    private String roomName;
    private String floorId;
    private String imgUrl;
    private int sequence;
    private int roomType;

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

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    /**
     * The same room (same roomId).
     */
    public boolean isEquals(Room room) {
        return room != null && roomId != null && roomId.equals(room.roomId);
    }

    /**
     * The same room with the same name, floor, picture, order and type.
     */
    public boolean isAllEquals(Room room) {
        return isEquals(room) && equal(roomName, room.roomName) && equal(floorId, room.floorId)
                && equal(imgUrl, room.imgUrl) && sequence == room.sequence && roomType == room.roomType;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
