/*
 * Taps the Socket tile, which starts On, and follows the switch to its end. It checks the cmd 15
 * request for dev-socket with order off, then the stored deviceStatus row's value1 becoming 1,
 * then the tile's status text changing to Off.
 */
package com.zenlavex.homemate.device.home;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static com.zenlavex.homemate.device.home.HomeScreen.text;
import static com.zenlavex.homemate.device.home.HomeScreen.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B4: tapping a switch tile switches the device through the server; the tile follows the
 * device's property report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class RoomDevicePresenterTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void tappingASwitchTileSwitchesTheDevice() {
        HomeScreen.open(screen);
        tile(screen, "Socket").performClick();

        // The request is matched by device id, not by order. If the order is wrong, the assertion
        // below fails with the actual value instead of the wait timing out.
        StandIns.Received control = servers.await(15, j -> "dev-socket".equals(j.get("deviceId").getAsString()));
        assertEquals("off", control.json.get("order").getAsString());
        // The tile is checked only once the store holds value1 1, which the tile shows as Off.
        servers.awaitStored("deviceStatus", "deviceId", "dev-socket", "value1", "1");
        assertTrue(screen.waitFor(5000, () -> "Off".equals(text(tile(screen, "Socket"), "statusTextView"))));
    }
}
