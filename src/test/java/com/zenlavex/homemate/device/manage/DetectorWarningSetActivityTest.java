/*
 * Walks from room 2 on the home page to the CO sensor's status page, its settings and its warning
 * settings, then taps the two switches there. The alarm switch must send request 152 with mute 0,
 * and the store must then hold muteStatus 0 for dev-co. The push switch must send request 97 with
 * isPush 1. After each tap the test waits for that switch to be enabled again before going on.
 */
package com.zenlavex.homemate.device.manage;

import com.zenlavex.homemate.device.control.coAndFormalin.CoFormalinStatusActivity;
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
 * B12: the CO detector's page leads to its settings and its warning settings; the alarm switch mutes it on the server (cmd 152); the push switch turns its
 * app push off (cmd 97).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class DetectorWarningSetActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void theSwitchesMuteTheDetectorAndItsPush() {
        HomeScreen.open(screen);
        HomeScreen.showRoom(screen, 2);
        // The tile exists only after the room's devices have loaded.
        assertTrue(screen.waitFor(5000, () -> HomeScreen.tile(screen, "CO sensor") != null));
        HomeScreen.tile(screen, "CO sensor").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof CoFormalinStatusActivity));
        assertTrue(screen.tap("nav_right_layout"));
        assertTrue(screen.tap("civ_detector_warning"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DetectorWarningSetActivity));

        assertTrue(screen.tap("alarmSetImageView"));
        assertEquals(0, servers.await(152, j -> true).json.get("mute").getAsInt());
        servers.awaitStored("sensorEvent", "deviceId", "dev-co", "muteStatus", "0");
        // The next switch is tapped only once this one is enabled again.
        assertTrue(screen.waitFor(5000, () -> screen.find("alarmSetImageView", 0).isEnabled()));

        assertTrue(screen.tap("appPushSetImageView"));
        assertEquals(1, servers.await(97, j -> true).json.get("isPush").getAsInt());
        assertTrue(screen.waitFor(5000, () -> screen.find("appPushSetImageView", 0).isEnabled()));
    }
}
