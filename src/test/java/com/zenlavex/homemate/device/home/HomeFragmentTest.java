package com.zenlavex.homemate.device.home;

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
 * B1: the home tab shows the selected room's devices with their state.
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
        assertEquals("On", text(tile(screen, "Socket"), "statusTextView"));
        assertEquals("Off", text(tile(screen, "Ceiling light"), "statusTextView"));
        assertNotNull(tile(screen, "Curtain"));
        assertNotNull(tile(screen, "Other devices"));
    }
}
