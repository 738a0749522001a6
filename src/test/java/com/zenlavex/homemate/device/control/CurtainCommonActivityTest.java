package com.zenlavex.homemate.device.control;

import com.zenlavex.homemate.device.home.HomeScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * B14: the curtain popup's "more" opens the full curtain page (first with its one-time tips);
 * the closed curtain is opened, and then its close button closes it, through the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class CurtainCommonActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void theFullPageClosesTheCurtain() {
        HomeScreen.open(screen);
        HomeScreen.tile(screen, "Curtain").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.find("ivMore", 0) != null));
        assertTrue(screen.tap("ivMore"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof CurtainTipsActivity));
        assertTrue(screen.tap("btn_know"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof CurtainCommonActivity));

        // the curtain is closed, so its close button is off until it has been opened
        assertTrue(screen.waitFor(5000, () -> !screen.find("action_off_icon", 0).isEnabled()));
        assertTrue(screen.tap("action_on_icon"));
        servers.await(15, j -> "dev-curtain".equals(j.get("deviceId").getAsString()) && j.get("value1").getAsInt() == 100);
        assertTrue(screen.waitFor(5000, () -> screen.find("action_off_icon", 0).isEnabled()));
        assertTrue(screen.tap("action_off_icon"));
        servers.await(15, j -> "dev-curtain".equals(j.get("deviceId").getAsString()) && j.get("value1").getAsInt() == 0);
    }
}
