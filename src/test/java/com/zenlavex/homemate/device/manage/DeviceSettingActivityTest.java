package com.zenlavex.homemate.device.manage;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * B9: the device's room is changed at once through the server; saving the name renames it and
 * returns to the home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void roomAndNameGoToTheServer() {
        SignedInFamily.signIn();
        screen.start(DeviceSettingActivity.class, SignedInFamily.deviceIntent("dev-socket"));

        assertTrue(screen.tap("tvRoomName"));
        View bedroom = null;
        for (int i = 0; bedroom == null && screen.find("text1", i) != null; i++) {
            View row = screen.find("text1", i);
            bedroom = ((TextView) row).getText().toString().endsWith("Bedroom") ? row : null;
        }
        assertNotNull(bedroom);
        AdapterView<?> rooms = (AdapterView<?>) bedroom.getParent();
        rooms.performItemClick(bedroom, rooms.getPositionForView(bedroom), 0);
        StandIns.Received room = servers.await(14, j -> "room-bedroom".equals(j.get("roomId").getAsString()));
        assertEquals("Socket", room.json.get("deviceName").getAsString());
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Bedroom")));

        screen.type("deviceNameEditText", "Plug");
        assertTrue(screen.tap("saveButton"));
        servers.await(14, j -> "Plug".equals(j.get("deviceName").getAsString()));
        servers.awaitStored("device", "deviceId", "dev-socket", "deviceName", "Plug");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof MainActivity));
    }
}
