/*
 * Lists every room of a family, floor by floor, as "floor name room name" text rows, and opens the
 * room editor for the tapped room or for a new one. The family comes from the "family_id_key"
 * extra, or the activity's current family when the extra is absent. The list is built again on
 * each resume, so changes made in the editor show on return.
 */
package com.zenlavex.homemate.roomfloor.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.roomfloor.room.AddOrModifyRoomActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rooms of a family ("family_id_key") by floor; a tap edits a room, the add button adds one.
 */
public class RoomManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private String managedFamilyId;
    /**
     * Parallel to the adapter's rows: index i here is the room of row i, and onItemClick depends
     * on that.
     */
    private final List<Room> rooms = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_manager);
        managedFamilyId = getIntent().getStringExtra("family_id_key");
        if (managedFamilyId == null) {
            // Falls back to the family the base activity holds.
            managedFamilyId = familyId;
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.lv_rooms);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.tv_add_room).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are cleared together so their indexes stay aligned; without this each resume
        // would add the rooms again.
        rooms.clear();
        adapter.clear();
        // Rooms keep the order the DAOs return: floors first, then each floor's rooms.
        for (Floor floor : FloorDao.getInstance().findByFamilyId(managedFamilyId)) {
            for (Room room : RoomDao.getInstance().listByFloor(floor.getFloorId())) {
                rooms.add(room);
                adapter.add(floor.getFloorName() + " " + room.getRoomName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_room) {
            openEditor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openEditor(rooms.get(position));
    }

    private void openEditor(Room room) {
        Intent intent = new Intent(this, AddOrModifyRoomActivity.class);
        // 10 marks an add (no room) and 11 an edit; the same family id goes along so the editor
        // works on this family.
        intent.putExtra("it_edit_type", room == null ? 10 : 11);
        intent.putExtra("family_id_key", managedFamilyId);
        intent.putExtra("it_room", room);
        startActivity(intent);
    }
}
