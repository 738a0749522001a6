package com.zenlavex.homemate.device.magiccube.fragment;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.magiccube.irlearn.RemoteLearnActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * C8: tapping a channel on the TV's channel tab sends its number digit by digit.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeChannelListFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void sendsTheChannelNumberDigitByDigit() {
        screen.start(RemoteLearnActivity.class, SignedInFamily.deviceIntent("dev-tv"));
        screen.item("topTimingCountdownTabView", 1);
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("City TV")));
        screen.tap("ll_channel", 0);
        assertTrue(screen.waitFor(5000, () -> servers.received(15).size() == 2));
        // Channel 21: "2" then "1", with the library's codes of those digit keys.
        assertTrue(servers.received(15).get(0).json.get("pluseData").getAsString().startsWith("9000,4500"));
        assertEquals("dev-tv", servers.received(15).get(1).json.get("deviceId").getAsString());
    }
}
