/*
 * Builds a single-choice list from the current family's floors and each floor's rooms. It keeps
 * three parallel lists (floor, room, label) so a row index maps back to its floor and room. The
 * row whose room id matches the given id starts checked. A tap first closes the panel, then passes
 * that row's floor and room to onSelect. The list is shown at the bottom of the screen through
 * CommonPopup.
 */
package com.zenlavex.homemate.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.model.family.FamilyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current family's rooms by floor ("floor / room"), the device's room checked; picking
 * one closes the panel and goes to onSelect.
 */
public abstract class DeviceSetSelectRoomPopup extends CommonPopup {

    /**
     * uid: the device's hub; its rooms are those of the family.
     */
    public DeviceSetSelectRoomPopup(Context context, String uid) {
        // show uses this context for the list and the popup, and CommonPopup's bottom show casts
        // it to Activity, so it must be one.
        mCommonPopupContext = context;
    }

    public abstract void onSelect(Floor floor, Room room);

    public void show(String selectedRoomId) {
        final List<Floor> floorOfRoom = new ArrayList<Floor>();
        final List<Room> rooms = new ArrayList<Room>();
        List<String> names = new ArrayList<String>();
        List<Floor> floors = FloorDao.getInstance().findByFamilyId(FamilyManager.getCurrentFamilyId());
        int checked = -1;
        if (floors != null) {
            for (Floor floor : floors) {
                List<Room> floorRooms = RoomDao.getInstance().listByFloor(floor.getFloorId());
                // A floor whose room list is null adds no rows.
                if (floorRooms == null) {
                    continue;
                }
                for (Room room : floorRooms) {
                    if (room.getRoomId() != null && room.getRoomId().equals(selectedRoomId)) {
                        // This is the index the room will have once added, so it matches its row;
                        // if the id appears more than once, the last match is checked.
                        checked = rooms.size();
                    }
                    floorOfRoom.add(floor);
                    rooms.add(room);
                    names.add(floor.getFloorName() + " / " + room.getRoomName());
                }
            }
        }
        ListView listView = new ListView(mCommonPopupContext);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(mCommonPopupContext,
                android.R.layout.simple_list_item_single_choice, names));
        // When no room matches, for example with a null id, no row starts checked.
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The panel closes before onSelect runs, so onSelect may open another popup from
                // this one.
                dismiss();
                onSelect(floorOfRoom.get(position), rooms.get(position));
            }
        });
        show(mCommonPopupContext, listView, true);
    }
}
