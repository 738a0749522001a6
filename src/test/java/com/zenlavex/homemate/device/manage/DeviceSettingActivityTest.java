/*
 * Opens the socket's settings from its home tile, then its device setting page, and picks Bedroom
 * from the room list. Request 14 must carry the new room id together with the socket's current
 * name. The first test then saves a new name, waits for it in request 14 and in the store, and
 * expects the main page back. The second test deletes the socket from the store first, and after
 * the room request the label must still read Living room.
 */
package com.zenlavex.homemate.device.manage;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.home.HomeScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * B9: from the device's settings page (a long press on its tile), its room is changed at once
 * through the server; saving the name renames it and returns to the home tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class DeviceSettingActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void roomAndNameGoToTheServer() {
        HomeScreen.open(screen);
        HomeScreen.openSettings(screen, "Socket");
        assertTrue(screen.tap("civ_device_name"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DeviceSettingActivity));

        assertTrue(screen.tap("tvRoomName"));
        View bedroom = null;
        // Scans the list's text1 rows until one ends with "Bedroom", or until find returns null.
        for (int i = 0; bedroom == null && screen.find("text1", i) != null; i++) {
            View row = screen.find("text1", i);
            bedroom = ((TextView) row).getText().toString().endsWith("Bedroom") ? row : null;
        }
        assertNotNull(bedroom);
        AdapterView<?> rooms = (AdapterView<?>) bedroom.getParent();
        // Clicking the item at the row's own position goes through the list's item listener, as a
        // tap would.
        rooms.performItemClick(bedroom, rooms.getPositionForView(bedroom), 0);
        // The predicate on roomId skips any other request under number 14.
        StandIns.Received room = servers.await(14, j -> "room-bedroom".equals(j.get("roomId").getAsString()));
        assertEquals("Socket", room.json.get("deviceName").getAsString());
        // The page must show the new room once the server has answered.
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Bedroom")));

        screen.type("deviceNameEditText", "Desk plug");
        assertTrue(screen.tap("saveButton"));
        // The save is checked twice: first the request, then the stored row.
        servers.await(14, j -> "Desk plug".equals(j.get("deviceName").getAsString()));
        servers.awaitStored("device", "deviceId", "dev-socket", "deviceName", "Desk plug");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof MainActivity));
    }

    @Test
    public void aRoomTheServerRefusesIsNotShown() {
        HomeScreen.open(screen);
        HomeScreen.openSettings(screen, "Socket");
        assertTrue(screen.tap("civ_device_name"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DeviceSettingActivity));
        // another member has removed the socket meanwhile
        servers.store().delete("device", "dev-socket");

        assertTrue(screen.tap("tvRoomName"));
        View bedroom = null;
        for (int i = 0; bedroom == null && screen.find("text1", i) != null; i++) {
            View row = screen.find("text1", i);
            bedroom = ((TextView) row).getText().toString().endsWith("Bedroom") ? row : null;
        }
        AdapterView<?> rooms = (AdapterView<?>) bedroom.getParent();
        rooms.performItemClick(bedroom, rooms.getPositionForView(bedroom), 0);
        servers.await(14, j -> "room-bedroom".equals(j.get("roomId").getAsString()));
        // The settle lets the reply arrive, so a label changed by mistake would show before the
        // assertion.
        screen.settle(1000);
        assertEquals("Living room", ((TextView) screen.find("tvRoomName", 0)).getText().toString());
    }
}
