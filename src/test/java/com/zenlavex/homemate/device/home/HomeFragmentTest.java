/*
 * Drives the home tab through HomeScreen and reads tiles by their name and status text. One test
 * checks the first room's tiles and their On/Off states. It then picks the third room, Kitchen,
 * from the room picker and waits for its Distribution box tile. The other test switches to rooms
 * 2, 0 and 2 in turn, to check that a room shown a second time still gets its tiles.
 */
package com.zenlavex.homemate.device.home;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenlavex.homemate.roomfloor.select.SelectRoomActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandInsRule;

import static com.zenlavex.homemate.device.home.HomeScreen.text;
import static com.zenlavex.homemate.device.home.HomeScreen.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * B1: the home tab shows the selected room's devices with their state; the room picked from the
 * title's room list is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class HomeFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void showsTheRoomAndItsDevicesWithTheirState() {
        HomeScreen.open(screen);
        assertTrue(screen.screenText().contains("Living room"));
        // The states come from the stored device status: before any tap the socket reads On and
        // the ceiling light Off.
        assertEquals("On", text(tile(screen, "Socket"), "statusTextView"));
        assertEquals("Off", text(tile(screen, "Ceiling light"), "statusTextView"));
        assertNotNull(tile(screen, "Curtain"));
        assertNotNull(tile(screen, "Other devices"));

        assertTrue(screen.tap("selectRoomLayout"));
        // The picker's list must hold more than two rows before row 2 is tapped. The settle after
        // it lets the rows finish their layout, so the tap lands on a laid-out row.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof SelectRoomActivity
                && ((RecyclerView) screen.find("rooms_rv", 0)).getChildCount() > 2));
        screen.settle(1000);
        assertTrue(screen.item("rooms_rv", 2));
        // The picker closing is not enough: the title's roomTextView must read Kitchen, the room
        // at index 2.
        assertTrue(screen.waitFor(5000, () -> !(screen.current() instanceof SelectRoomActivity)
                && "Kitchen".equals(((TextView) screen.find("roomTextView", 0)).getText().toString())));
        assertTrue(screen.waitFor(5000, () -> tile(screen, "Distribution box") != null));
    }

    @Test
    public void aRoomPickedAgainShowsItsDevices() {
        HomeScreen.open(screen);
        HomeScreen.showRoom(screen, 2);
        // Going back to room 0 between the two visits means the second visit to room 2 loads a
        // room that was already shown once.
        HomeScreen.showRoom(screen, 0);
        HomeScreen.showRoom(screen, 2);
        assertTrue(screen.waitFor(5000, () -> tile(screen, "Distribution box") != null));
    }
}
