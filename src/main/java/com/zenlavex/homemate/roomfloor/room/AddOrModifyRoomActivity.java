/*
 * Edits the name and background of the room passed as "it_room", or of a new room placed on the
 * family's first floor. An empty roomId marks a room not saved yet, and that decides whether the
 * save button adds or modifies and whether a new image is written to the database at once. The
 * presenter reports success through the callback, and the activity then returns the saved room as
 * "it_room" and finishes.
 */
package com.zenlavex.homemate.roomfloor.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.roomfloor.room.gallery.DefaultGalleryActivity;
import com.zenlavex.homemate.util.ToastUtil;

import java.util.List;

/**
 * Adds a room ("it_edit_type" 10, on the family's first floor) or edits one ("it_room"): its name
 * and its background from the preset images. The saved room is returned as "it_room".
 */
public class AddOrModifyRoomActivity extends BaseActivity implements RoomEditContract.RoomEditCallback {
    private static final int REQUEST_IMAGE = 1;
    private EditText nameEdit;
    private Room room;
    private RoomEditPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_modify_room);
        nameEdit = (EditText) findViewById(R.id.et_room_name);
        findViewById(R.id.tv_room_background).setOnClickListener(this);
        String family = getIntent().getStringExtra("family_id_key");
        // The family from the extra is used when present, else the base activity's current family.
        presenter = new RoomEditPresenter(this, this, family != null ? family : familyId);
        room = (Room) getIntent().getSerializableExtra("it_room");
        if (room == null) {
            room = new Room();
            // The empty id is the marker for "not saved yet" that onActivityResult and
            // onBarRightClick test.
            room.setRoomId("");
            List<Floor> floors = FloorDao.getInstance().findByFamilyId(family != null ? family : familyId);
            // With no floors the new room gets an empty floor id.
            room.setFloorId(floors.isEmpty() ? "" : floors.get(0).getFloorId());
        }
        nameEdit.setText(room.getRoomName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_room_background) {
            startActivityForResult(new Intent(this, DefaultGalleryActivity.class), REQUEST_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            room.setImgUrl(data.getStringExtra("it_room_image_path"));
            // A saved room gets the new image in the database right away; a new room only keeps it
            // in memory until it is added.
            if (!room.getRoomId().isEmpty()) {
                RoomDao.getInstance().updateImgUrl(room.getImgUrl(), room.getRoomId());
            }
        }
    }

    @Override
    public void onBarRightClick(View v) {
        room.setRoomName(nameEdit.getText().toString().trim());
        // Empty id: add; else modify. The name is trimmed first, so "  Kitchen " is saved as
        // "Kitchen".
        if (room.getRoomId().isEmpty()) {
            presenter.addRoom(room);
        } else {
            presenter.modifyRoom(room);
        }
    }

    @Override
    public void onAddSuccess() {
        finishWithRoom();
    }

    @Override
    public void onModifySuccess() {
        finishWithRoom();
    }

    private void finishWithRoom() {
        // Reloads the room from the database when it has an id so the caller gets the stored
        // values; while the id is still empty, the room held here is returned.
        Room saved = room.getRoomId().isEmpty() ? null : RoomDao.getInstance().getRoom(room.getRoomId());
        Intent data = new Intent();
        data.putExtra("it_room", saved != null ? saved : room);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            showDialog();
        } else {
            dismissDialog();
        }
    }

    @Override
    public void onImageUpdated(String roomId) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the presenter's pending work so it does not call back into a destroyed activity.
        presenter.cancelTasks();
    }
}
