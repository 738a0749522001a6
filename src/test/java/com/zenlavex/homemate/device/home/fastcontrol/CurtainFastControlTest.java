/*
 * Taps the Curtain tile on the first room's page, waits for the popup's action_on_icon and taps
 * it. The cmd 15 request for dev-curtain that follows must carry order open with value1 100.
 */
package com.zenlavex.homemate.device.home.fastcontrol;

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
import static org.junit.Assert.assertTrue;

/**
 * B6: tapping a curtain tile opens its quick-control popup; its open button drives the curtain
 * through the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class CurtainFastControlTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void theCurtainPopupOpensTheCurtain() {
        HomeScreen.open(screen);
        HomeScreen.tile(screen, "Curtain").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.find("action_on_icon", 0) != null));

        assertTrue(screen.tap("action_on_icon"));
        StandIns.Received control = servers.await(15, j -> "dev-curtain".equals(j.get("deviceId").getAsString()));
        assertEquals("open", control.json.get("order").getAsString());
        // The open button sends a value1 of 100 along with the order; it is read as an integer.
        assertEquals(100, control.json.get("value1").getAsInt());
    }
}
