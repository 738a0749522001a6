package com.zenlavex.homemate.view.popup;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.model.family.FamilyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The floor and room chosen in a floor/room filter of the current family. "allRoom" is every room,
 * "emptyFloor" every floor; a floor shown without choosing one of its rooms falls back to the
 * chosen room's floor.
 */
public abstract class FloorAndRoomSelect {
    private List<Floor> floors = new ArrayList<>();
    private String selectedFloorId;
    private String selectedRoomId;

    public FloorAndRoomSelect(Context context) {
    }

    /**
     * Loads the floors; roomId (a room of the family, else all rooms) is the one chosen.
     */
    public void initShowFloorAndRoomData(String roomId) {
        floors = FloorDao.getInstance().findByFamilyId(FamilyManager.getCurrentFamilyId());
        Room room = TextUtils.isEmpty(roomId) ? null : RoomDao.getInstance().getRoom(roomId);
        selectedRoomId = room != null ? room.getRoomId() : "allRoom";
        selectedFloorId = room != null ? room.getFloorId() : "emptyFloor";
    }

    public boolean isOnlyOneFloor() {
        return floors.size() == 1;
    }

    public boolean isNoneFloor() {
        return floors.isEmpty();
    }

    public List<Floor> getAllFloors() {
        return new ArrayList<>(floors);
    }

    public String getSelectedFloorId() {
        return selectedFloorId;
    }

    public String getSelectedRoomId() {
        return selectedRoomId;
    }

    /**
     * The rooms of a floor; of every floor for "emptyFloor" or none.
     */
    public List<Room> getRooms(String floorId) {
        if (floorId == null || "emptyFloor".equals(floorId)) {
            return RoomDao.getInstance().listByFamily(FamilyManager.getCurrentFamilyId());
        }
        return RoomDao.getInstance().listByFloor(floorId);
    }

    public void currentSelectFloor(String floorId) {
        selectedFloorId = floorId;
        onFloorSelect(floorId, getRooms(floorId));
    }

    public void currentSelectRoom(String floorId, String roomId) {
        selectedRoomId = roomId;
        selectedFloorId = "allRoom".equals(roomId) ? "emptyFloor" : floorId;
        Room room = RoomDao.getInstance().getRoom(roomId);
        if (room == null && "allRoom".equals(roomId)) {
            room = new Room();
            room.setRoomId(roomId);
        }
        onRoomSelect(findFloor(selectedFloorId), room);
    }

    /**
     * Back to the chosen room's floor when another floor was only looked at.
     */
    public void correctSelectedRoom() {
        Room room = RoomDao.getInstance().getRoom(selectedRoomId);
        selectedFloorId = room != null ? room.getFloorId() : "emptyFloor";
    }

    private Floor findFloor(String floorId) {
        for (Floor floor : floors) {
            if (floor.getFloorId().equals(floorId)) {
                return floor;
            }
        }
        return null;
    }

    protected abstract void onRoomSelect(Floor floor, Room room);

    protected abstract void onFloorSelect(String floorId, List<Room> roomList);
}
