/*
 * Keeps the current family and room lists for the home screen, restores the last room selected in
 * each family from RoomStore, and pushes selection and list changes to a
 * DeviceHomeContract.Callback. load must run first: it reads the user and family ids, fills both
 * lists and creates the Handler. refreshRoomsDelayed and the floor-check notification are
 * delivered later through that Handler. Room-list fields are read and written under this object's
 * monitor, because onRoomsLoaded, selectRoom and updateRoom can replace or edit them. release
 * drops pending messages and the Handler, which turns refreshRoomsDelayed into a no-op.
 */
package com.zenlavex.homemate.device.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.RoomStore;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.roomfloor.manager.RoomFloorManager;

import java.util.ArrayList;
import java.util.List;

public class HomeRoomPresenter implements Handler.Callback {

    private static final int MSG_REFRESH_ROOM = 1;
    private static final int MSG_CHECK_FLOOR = 2;
    private DeviceHomeContract.Callback view;
    private Context context;
    private String userId;
    private FamilyDao familyDao;
    private List<Family> families;
    private List<Room> rooms;
    private String familyId;
    /**
     * 当前房间的位置
     */
    private int selectedRoomPosition;
    private int selectedFamilyPosition;


    /**
     * Null until load and again after release; refreshRoomsDelayed checks for this.
     */
    private Handler handler;


    public HomeRoomPresenter(DeviceHomeContract.Callback view, Context context) {
        this.view = view;
        this.context = context;
        familyDao = FamilyDao.getInstance();
        rooms = new ArrayList<>();
    }

    public void load() {
        userId = UserPrefs.getCurrentUserId(context);
        familyId = FamilyManager.getCurrentFamilyId();

        // Created here so its messages run on the looper of the thread that calls load.
        handler = new Handler(this);
        DebugLog.getCommAlt().debug("HomeRefresh,curFamilyId:" + familyId);
        loadFamilies();
        loadRooms();
        // Sending the floor-check result as a message makes onLoadingChanged run after load
        // returns, on a later pass of the looper.
        Message msg = handler.obtainMessage(MSG_CHECK_FLOOR);
        boolean showDefaultRoom = RoomFloorManager.getInstance().isDefaultRoomShown(familyId);
        // arg1 is 0 when the family's default (virtual) room is shown. handleMessage passes
        // arg1 == 0 to onLoadingChanged.
        msg.arg1 = showDefaultRoom ? 0 : 1;
        handler.sendMessage(msg);
    }

    private void loadFamilies() {
        families = familyDao.findByUserId(userId);
        selectCurrentFamily();
    }

    public void loadRooms() {
        //取出最后选中的房间
        String lastRoomId = RoomStore.getRoomForFamily(context, userId, familyId);
        synchronized (this) {
            rooms = RoomFloorManager.getInstance().getRooms(FamilyManager.getCurrentFamilyId(), lastRoomId);
            // Falls back to position 0 when no room matches; with rooms A, B, C and stored id B
            // the position becomes 1.
            selectedRoomPosition = 0;
            for (int i = 0; i < rooms.size(); i++) {
                if (rooms.get(i).getRoomId().equals(lastRoomId)) {
                    selectedRoomPosition = i;
                    break;
                }
            }
        }
    }

    private void selectCurrentFamily() {
        selectedFamilyPosition = 0;
        familyId = FamilyManager.getCurrentFamilyId();
        DebugLog.getCommAlt().debug("curFamilyId:" + familyId);
        for (int i = 0; i < families.size(); i++) {
            if (families.get(i).getFamilyId().equals(familyId)) {
                selectedFamilyPosition = i;
                break;
            }
        }
    }

    /**
     * 更改选中房间，会更新本地存储数据
     */
    public synchronized void selectRoom(int roomPosition) {
        DebugLog.getCommAlt().debug("roomPosition:" + roomPosition + ",rooms:" + rooms);
        // An index at or past the end is ignored, so nothing is saved and the view is not told.
        if (rooms == null || roomPosition >= rooms.size()) {
            return;
        }
        this.selectedRoomPosition = roomPosition;
        Room curRoom = rooms.get(roomPosition);
        // Stored per user and family, so loadRooms can restore this room the next time the family
        // is shown.
        RoomStore.saveRoomForFamily(context, userId, familyId, curRoom.getRoomId());
        view.onStatusChanged(roomPosition);
    }

    public void onRoomsLoaded(List<Room> rooms, int selectPosition) {
        if (rooms == null || selectPosition >= rooms.size()) {
            return;
        }
        // Compared before the field is replaced, because isSameRooms reads the old list.
        boolean roomSame = isSameRooms(rooms);
        synchronized (this) {
            this.rooms = rooms;
            this.selectedRoomPosition = selectPosition;
        }
        // The full list refresh is skipped when the same rooms arrive, but selectRoom still
        // persists the position and updates the status.
        if (!roomSame) {
            view.refreshRooms();
        }
        selectRoom(selectPosition);
    }

    /**
     * 比较下是否是相同的，新创建的room和旧的不相同
     */
    private synchronized boolean isSameRooms(List<Room> newRooms) {
        // Order-insensitive: old A, B and new B, A count as the same. Each new room only needs
        // some old room that isEquals it, so new A, A against old A, B also matches.
        if (rooms == null || newRooms.size() != rooms.size()) {
            return false;
        }
        for (Room floor : newRooms) {
            boolean isSame = false;
            for (Room oldFloor : rooms) {
                if (oldFloor.isEquals(floor)) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                return false;
            }
        }
        return true;
    }

    /**
     * 更新room对象
     */
    public void updateRoom(Room curRoom, int curPosition) {
        synchronized (this) {
            // Replaces a single entry and notifies only that item, not the whole list.
            rooms.set(curPosition, curRoom);
        }
        view.onItemChanged(curPosition);
    }

    public boolean hasMultipleRooms() {
        // More than one floor gives true. Exactly one floor gives true only if more than one room
        // is loaded. Zero floors gives false.
        boolean showLock = true;
        int floorCount = FloorDao.getInstance().countByFamilyId(FamilyManager.getCurrentFamilyId());
        if (floorCount <= 1) {
            if (floorCount == 1) {
                synchronized (this) {
                    showLock = rooms != null && rooms.size() > 1;
                }
            } else {
                showLock = false;
            }
        }
        return showLock;
    }


    public List<Family> getFamilies() {
        // Re-queried from the DAO on every call, and the cached field is replaced with the result.
        families = FamilyDao.getInstance().findByUserId(UserPrefs.getCurrentUserId(context));
        return families;
    }

    public int getSelectedFamilyPosition() {
        String curFamilyId = FamilyManager.getCurrentFamilyId();
        DebugLog.getCommAlt().debug("selectFamilyPosition:" + selectedFamilyPosition + ",curFamilyId:" + curFamilyId);
        // Returns the index from the last selectCurrentFamily call; it is not recalculated for
        // curFamilyId, which is only logged.
        return selectedFamilyPosition;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    public int getSelectedRoomPosition() {
        return selectedRoomPosition;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_REFRESH_ROOM) {
            view.onStatusChanged(selectedRoomPosition);
        } else if (msg.what == MSG_CHECK_FLOOR) {
            // true when load found the family's default room shown, since arg1 was set to 0 in
            // that case.
            view.onLoadingChanged(msg.arg1 == 0);
        }
        return false;
    }


    /**
     * 主线程刷新
     */
    public void refreshRoomsDelayed() {
        if (handler != null) {
            // Repeated calls within 100 ms collapse into a single onStatusChanged with the latest
            // selectedRoomPosition.
            handler.removeMessages(MSG_REFRESH_ROOM);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_ROOM, 100);
        }
    }

    public void release() {
        DebugLog.getLifecycleLog().info("是否HomeRoomPresenter");
        if (families != null) {
            families.clear();
            families = null;
        }

        if (handler != null) {
            // A null token removes every pending message and callback, including a floor check not
            // yet delivered.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


}
