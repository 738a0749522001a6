package com.zenlavex.homemate.security;

import android.content.Intent;

import com.zenlavex.homemate.common.main.MainActivity;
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
 * F7: the security tab shows the family's sensors, disarmed; arming at home is sent to the server
 * (cmd 117) and the tab then shows the family protected; after arming away, disarming (which names
 * the home mode) leaves every mode disarmed on the server, as a new login reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void armsAtHome() {
        screen.start(MainActivity.class, new Intent().putExtra("selectMainTab", SecurityFragment.class.getName()));
        assertTrue(screen.dump(), screen.waitFor(15000, () -> screen.screenText().contains("Disarmed")));
        screen.tap("stv_home");

        StandIns.Received arm = servers.await(117, null);
        assertEquals("sec-home", arm.json.get("securityId").getAsString());
        assertEquals(0, arm.json.get("isArm").getAsInt());
        servers.awaitStored("security", "securityId", "sec-home", "isArm", "0");
        assertTrue(screen.dump(), screen.waitFor(10000, () -> !screen.screenText().contains("Disarmed")));

        screen.tap("stv_out");
        StandIns.Received away = servers.await(117, j -> "sec-away".equals(j.get("securityId").getAsString()));
        assertEquals(0, away.json.get("isArm").getAsInt());
        StandInsRule.await(() -> servers.store().row("security", "sec-home").get("isArm").getAsInt() == 1,
                "arming away to disarm at home");
        screen.tap("stv_disarm");
        servers.await(117, j -> j.get("isArm").getAsInt() == 1);
        StandInsRule.await(() -> servers.store().row("security", "sec-away").get("isArm").getAsInt() == 1
                && servers.store().row("security", "sec-home").get("isArm").getAsInt() == 1, "both modes disarmed");
        assertTrue(screen.dump(), screen.waitFor(10000, () -> screen.screenText().contains("Disarmed")));
    }
}
