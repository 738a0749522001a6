package com.zenlavex.homemate.message;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * F10: the notification settings open the timing reminders; switching a device's reminder off is
 * sent to the server (cmd 97).
 */
@RunWith(RobolectricTestRunner.class)
public class TimingMessageSettingActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void switchesADevicesReminderOff() {
        screen.start(MessageSettingActivity.class, null);
        screen.tap("timingMessageSettingItem");
        assertTrue(screen.current() instanceof TimingMessageSettingActivity);
        // The list fills after the screen opens, so the test polls for up to 3000 ms for the CO
        // sensor row before it taps any switch.
        assertTrue(screen.waitFor(3000, () -> screen.screenText().contains("CO sensor")));
        // Index 0 picks the first view with this id on the current screen.
        screen.tap("sb_timing_remind", 0);

        // Blocks until a request with cmd 97 has arrived. The second argument is a filter on its
        // body, and null sets none.
        StandIns.Received push = servers.await(97, null);
        assertEquals(1, push.json.get("type").getAsInt());
        // isPush 1 is off.
        assertEquals(1, push.json.get("isPush").getAsInt());
    }

    @Test
    public void listsTheDevicesOfARoomWhoseFloorIsNotStored() {
        // The kitchen, with the CO sensor, is on a floor the family does not have.
        JsonObject kitchen = servers.store().row("room", "room-kitchen").deepCopy();
        // The change is made on a deep copy, so the row the store handed out is left as it was
        // until put writes the edited copy back.
        kitchen.addProperty("floorId", "floor-2");
        servers.store().put("room", kitchen);
        // The @Before sign-in ran before this change, so signing in again lets the app pick up the
        // kitchen with its new floorId.
        SignedInFamily.signIn();
        screen.start(MessageSettingActivity.class, null);
        screen.tap("timingMessageSettingItem");
        // screen.dump() is the failure message, so a missing row fails with the screen's contents.
        assertTrue(screen.dump(), screen.waitFor(3000, () -> screen.screenText().contains("CO sensor")));
    }
}
