package com.zenlavex.homemate.device.control;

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
 * B14: the curtain popup's "more" opens the full curtain page (first with its one-time tips);
 * its close button closes the curtain through the server.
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

        assertTrue(screen.tap("action_off_icon"));
        StandIns.Received control = servers.await(15, j -> "dev-curtain".equals(j.get("deviceId").getAsString()));
        assertEquals(0, control.json.get("value1").getAsInt());
    }
}
