package com.zenlavex.homemate.device.magiccube.fragment;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.magiccube.RemoteControlActivity;
import com.zenlavex.homemate.device.timing.TimingCountdownActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * C7: each air-conditioner key asks the IR library for the code of the whole new state, which is
 * sent; the panel shows the state, kept by the library across a reopen. C10: picked from the
 * countdown editor as its action, the state is kept in the action's key (power, mode, speed, swing,
 * temperature) and in the library under the action's own id, and the countdown is saved with it;
 * nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ACComplexControlFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void sendsTheCodeOfTheNewState() {
        screen.start(RemoteControlActivity.class, SignedInFamily.deviceIntent("dev-ac"));
        // the panel shows the AC's last state (off) from the IR library first
        servers.await(-1, j -> j.has("m") && "getAcStatus".equals(j.get("m").getAsString()));
        screen.settle(400);
        screen.tap("tv_air_conditioner_power");
        StandIns.Received power = servers.await(15, j -> "ir control".equals(j.get("order").getAsString()));
        assertEquals("dev-ac", power.json.get("deviceId").getAsString());
        assertTrue(screen.waitFor(2000, () -> screen.screenText().contains("26")));

        String up = press("iv_wether_up", 2);
        assertNotEquals(power.json.get("pluseData").getAsString(), up);
        assertTrue(screen.screenText().contains("27"));
        // the code follows the whole state: 28 differs from 27, back at 27 it is 27's again
        assertNotEquals(up, press("iv_wether_up", 3));
        assertEquals(up, press("iv_wether_down", 4));

        // left and opened again, the panel shows the kept state (on, 27), not the default
        screen.back();
        screen.start(RemoteControlActivity.class, SignedInFamily.deviceIntent("dev-ac"));
        StandInsRule.await(() -> servers.received(-1).stream().filter(r -> r.json.has("m")
                && "getAcStatus".equals(r.json.get("m").getAsString())).count() == 2, "the state asked again");
        assertTrue(screen.waitFor(2000, () -> screen.screenText().contains("27")));
        // mode 2 of this remote has no temperature: none shown, Temp+ changes nothing
        press("tv_air_conditioner_model", 5);
        press("tv_air_conditioner_model", 6);
        assertTrue(screen.screenText().contains("NA"));
        screen.tap("iv_wether_up");
        screen.settle(500);
        assertFalse(screen.screenText().contains("28"));
    }

    /** Taps a key and answers the code the hub was sent, the n-th one. */
    private String press(String key, int n) {
        screen.settle(400);
        screen.tap(key);
        assertTrue(screen.waitFor(5000, () -> servers.received(15).size() == n));
        return servers.received(15).get(n - 1).json.get("pluseData").getAsString();
    }

    @Test
    public void picksTheStateAsACountdownAction() {
        screen.start(TimingCountdownActivity.class, SignedInFamily.deviceIntent("dev-ac"));
        screen.tap("nav_right_text");
        screen.tap("ll_countdown_option");
        assertTrue(screen.current() instanceof RemoteControlActivity);
        StandIns.Received saved = servers.await(-1, j -> j.has("m") && "saveAcStatus".equals(j.get("m").getAsString()));
        screen.settle(400);
        screen.tap("tv_air_conditioner_power");
        StandIns.Received code = servers.await(-1, j -> j.has("m") && "getAcIrByCmd".equals(j.get("m").getAsString()));
        assertEquals(saved.json.get("deviceId").getAsString(), code.json.get("deviceId").getAsString());
        assertNotEquals("dev-ac", code.json.get("deviceId").getAsString());
        screen.settle(500);
        screen.back();
        assertTrue(screen.current() instanceof TimingCountdownActivity);
        screen.tap("nav_right_text");

        JsonObject countdown = servers.await(109, null).json;
        assertEquals("ir control", countdown.get("order").getAsString());
        assertEquals(1001, countdown.get("value1").getAsInt());
        assertEquals(110026, countdown.get("value2").getAsInt()); // on, cool, fan speed 0, swing 0, 26 degrees
        assertTrue(countdown.get("pluseData").getAsString().startsWith("9000,4500"));
        assertEquals(0, servers.received(15).size());
    }
}
