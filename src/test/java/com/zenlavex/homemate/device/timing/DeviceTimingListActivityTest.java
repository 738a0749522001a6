package com.zenlavex.homemate.device.timing;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.home.HomeScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B15: the popup's timer button lists the device's timers; a new one is saved on the server
 * (cmd 55), listed, and switched off from its row (cmd 58).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class DeviceTimingListActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void aNewTimerIsSavedListedAndSwitched() {
        HomeScreen.open(screen);
        HomeScreen.tile(screen, "Curtain").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.find("iv_bottom_timer", 0) != null));
        assertTrue(screen.tap("iv_bottom_timer"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DeviceTimingListActivity));
        assertTrue(screen.screenText().contains("No timers yet"));

        assertTrue(screen.tap("nav_right_text"));
        assertTrue(screen.tap("nav_right_text"));
        JsonObject added = servers.await(55, j -> true).json.getAsJsonObject("timing");
        assertEquals("dev-curtain", added.get("deviceId").getAsString());
        assertTrue(screen.waitFor(5000, () -> screen.find("onOffButton", 0) != null));
        assertTrue(screen.tap("onOffButton"));
        JsonObject paused = servers.await(58, j -> true).json;
        assertEquals(0, paused.get("isPause").getAsInt());
        servers.awaitStored("timing", "deviceId", "dev-curtain", "isPause", "0");
    }
}
