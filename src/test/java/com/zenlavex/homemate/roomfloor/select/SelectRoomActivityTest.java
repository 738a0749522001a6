/*
 * Three checks on the room screens. The room picker is started with the living room and given a
 * synthetic tap on a row, then the finished picker's result intent is read for the room list and
 * the selected index. The room manager's add flow types a name and saves, and the test reads the
 * cmd 8 request and the stored row. Last, a file of 1.5 MB is sized under an Arabic locale.
 */
package com.zenlavex.homemate.roomfloor.select;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.roomfloor.manager.RoomManagerActivity;
import com.zenlavex.homemate.roomfloor.room.AddOrModifyRoomActivity;
import com.zenlavex.homemate.roomfloor.util.FileSizeUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * F12: the room picker shows the floor's rooms and returns the tapped one; a room added from the
 * room list is stored on the server (cmd 8); a room picture's size is read in any language.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectRoomActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void picksARoom() {
        // The picker is given the living room through the it_room extra.
        Activity picker = screen.start(SelectRoomActivity.class,
                new Intent().putExtra("it_room", RoomDao.getInstance().getRoom("room-living")));
        assertTrue(screen.waitFor(3000, () -> screen.screenText().contains("Kitchen")));
        // Row 2 is tapped, and the assertion below expects it to be the Kitchen.
        touch((ViewGroup) screen.find("rooms_rv", 0), 2);

        assertTrue(picker.isFinishing());
        // The result carries the room list as it_rooms and the index as it_selected_index. Without
        // an index the default -1 would make get throw.
        Intent result = shadowOf(picker).getResultIntent();
        List<Room> rooms = (List<Room>) result.getSerializableExtra("it_rooms");
        assertEquals("Kitchen", rooms.get(result.getIntExtra("it_selected_index", -1)).getRoomName());
    }

    /** A finger's tap on the n-th row of a list that reads taps from its touch events. */
    private void touch(ViewGroup list, int n) {
        // getChildAt counts child views that are present, not adapter positions, so n indexes the
        // rows on screen.
        View row = list.getChildAt(n);
        // getLeft and getTop are relative to the list, so this is the row's centre in the list's
        // own coordinates, which is where dispatchTouchEvent expects it.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A press and a release 50 ms later at the same point reach listeners that read the raw
        // touch events.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets queued work run for 300 ms so the picker can finish before the assertions.
        screen.settle(300);
    }

    @Test
    public void addsARoom() {
        screen.start(RoomManagerActivity.class, null);
        screen.tap("tv_add_room");
        assertTrue(screen.current() instanceof AddOrModifyRoomActivity);
        screen.type("et_room_name", "Study");
        screen.tap("nav_right_text");

        // Waits for the add request (cmd 8) and checks the room name it carries.
        StandIns.Received add = servers.await(8, null);
        assertEquals("Study", add.json.getAsJsonObject("room").get("roomName").getAsString());
        // After saving, the room manager must be back on screen and list Study within 5000 ms.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof RoomManagerActivity
                && screen.screenText().contains("Study")));
        // The server stored Study on floor-1.
        assertEquals("floor-1", servers.store().find("room", "roomName", "Study").get("floorId").getAsString());
    }

    @Test
    @Config(qualifiers = "ar")
    public void readsAPictureSizeWhereDigitsAreArabic() throws IOException {
        File picture = File.createTempFile("room", ".jpg");
        try (RandomAccessFile file = new RandomAccessFile(picture, "rw")) {
            // 1536 × 1024 bytes is 1.5 × 1024 × 1024, so the expected size is exactly 1.5,
            // compared with zero tolerance.
            file.setLength(1536 * 1024);
        }
        assertEquals(1.5, FileSizeUtil.getFileSizeMb(picture.getPath()), 0);
        picture.delete();
    }
}
