/*
 * Loads the rooms of one floor in the current family through RoomFloorManager and hands them to an
 * attached RoomListCallback. Loading runs synchronously on the caller's thread and is skipped when
 * no view is attached.
 */
package com.zenlavex.homemate.roomfloor.select;

import android.content.Context;

import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.manager.RoomFloorManager;

import java.util.List;

public class RoomListPresenter {

    private SelectRoomContract.RoomListCallback view;

    /**
     * The context argument is not kept.
     */
    public RoomListPresenter(Context context) {

    }

    public RoomListPresenter setView(SelectRoomContract.RoomListCallback view) {
        this.view = view;
        return this;
    }

    public void loadRooms(String floorId) {
        if (view != null) {
            List<Room> rooms = RoomFloorManager.getInstance().getRoomsByFloor(FamilyManager.getCurrentFamilyId(), floorId);
            view.showRooms(rooms);
        }
    }

    public void detachView() {
        view = null;
    }
}
