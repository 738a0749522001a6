package com.zenlavex.homemate.device.manage;

import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B12: the detector's alarm switch mutes it on the server (cmd 152); the push switch turns its
 * app push off (cmd 97).
 */
@RunWith(RobolectricTestRunner.class)
public class DetectorWarningSetActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void theSwitchesMuteTheDetectorAndItsPush() {
        SignedInFamily.signIn();
        screen.start(DetectorWarningSetActivity.class, SignedInFamily.deviceIntent("dev-co"));

        assertTrue(screen.tap("alarmSetImageView"));
        assertEquals(0, servers.await(152, j -> true).json.get("mute").getAsInt());
        servers.awaitStored("sensorEvent", "deviceId", "dev-co", "muteStatus", "0");
        assertTrue(screen.waitFor(5000, () -> screen.find("alarmSetImageView", 0).isEnabled()));

        assertTrue(screen.tap("appPushSetImageView"));
        assertEquals(1, servers.await(97, j -> true).json.get("isPush").getAsInt());
        assertTrue(screen.waitFor(5000, () -> screen.find("appPushSetImageView", 0).isEnabled()));
    }
}
