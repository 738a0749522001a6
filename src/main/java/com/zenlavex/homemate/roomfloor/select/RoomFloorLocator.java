/*
 * Works out which floor page and which room slot a selection screen should open on. locateRoom
 * reads the current family's floors and rooms on a worker thread. It finds the floor position of
 * the given room and the room's index among that floor's rooms. When the room is not found, it
 * falls back to the first room of the first non-empty floor. The result is posted to a main-looper
 * Handler, which calls hideViews when there are no floors and showFloors otherwise.
 */
package com.zenlavex.homemate.roomfloor.select;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.manager.RoomFloorManager;

import java.util.List;

public class RoomFloorLocator {

    private SelectRoomContract.SelectRoomCallback callback;
    private Handler handler;

    public RoomFloorLocator() {
        initHandler();
    }

    /**
     * Returns this so construction and callback assignment can be chained; the callback is read
     * only when the result arrives on the main thread.
     */
    public RoomFloorLocator setCallback(SelectRoomContract.SelectRoomCallback callback) {
        this.callback = callback;
        return this;
    }

    public void locateRoom(final Room room) {
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                String familyId = FamilyManager.getCurrentFamilyId();
                List<Floor> floors = FloorDao.getInstance().findByFamilyId(familyId);
                Room tmpRoom = room;
                // With a null room these defaults go out unchanged: page 0, index -1 and a null
                // room.
                int page = 0;
                int index = -1;
                if (room != null) {
                    int size = floors.size();
                    for (int i = 0; i < size; i++) {
                        Floor floor = floors.get(i);
                        // Example: floors A, B, C with the room third in B's room list gives page
                        // 1 and index 2.
                        if (floor.getFloorId().equals(room.getFloorId())) {
                            page = i;

                            List<Room> rooms = RoomFloorManager.getInstance().getRoomsByFloor(familyId, room.getFloorId());
                            int roomSize = rooms.size();
                            for (int j = 0; j < roomSize; j++) {
                                Room tmp = rooms.get(j);
                                if(room.getRoomId().equals(tmp.getRoomId())) {
                                    index = j;
                                    break;
                                }
                            }
                            break;
                        }
                    }

                    // index stays -1 both when no floor id matches and when the matching floor
                    // lacks the room id; either way the fallback runs.
                    if (index == -1) {
                        //房间被删除了，重新定位一个房间
                        DebugLog.getCommAlt().warn("房间已被删除，重新分配楼层房间");
                        for (int i = 0; i < size; i++) {
                            Floor floor = floors.get(i);
                            List<Room> rooms = RoomFloorManager.getInstance().getRoomsByFloor(familyId, floor.getFloorId());
                            // The first floor with any room wins, and its first room replaces the
                            // requested one. If every floor is empty, index stays -1 and page
                            // keeps its earlier value.
                            if (!rooms.isEmpty()) {
                                tmpRoom = rooms.get(0);
                                page = i;
                                index = 0;
                                break;
                            }
                        }
                    }
                }


                notifyResult(floors, tmpRoom, page, index);
            }
        });
    }

    private void notifyResult(List<Floor> floors, Room room, int page, int index) {
        if (handler != null) {
            Message message = handler.obtainMessage(MSG_RESULT);
            message.obj = floors;
            message.arg1 = page;
            message.arg2 = index;
            // Floors travel in obj and the positions in arg1 and arg2; the room goes in the Bundle
            // because it is passed as a Serializable.
            Bundle bundle = message.getData();
            bundle.putSerializable("room", room);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    private void initHandler() {
        // Bound to the main Looper so the callback runs on the UI thread wherever notifyResult is
        // called.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RESULT:
                        List<Floor> floors = (List<Floor>)msg.obj;
                        if (callback != null) {
                            if (floors == null || floors.isEmpty()) {
                                callback.hideViews();
                            } else {
                                int page = msg.arg1;
                                int index = msg.arg2;
                                Room room = (Room) msg.getData().getSerializable("room");
                                callback.showFloors(floors, room, page, index);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }


        };
    }

    private static final int MSG_RESULT = 1;
}
