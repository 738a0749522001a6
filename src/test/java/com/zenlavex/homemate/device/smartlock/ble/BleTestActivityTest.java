package com.zenlavex.homemate.device.smartlock.ble;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.smartlock.helper.BleConnectHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;
import standin.lock.LockDevice;
import standin.lock.LockRadio;

import static org.junit.Assert.assertTrue;

/**
 * E11: the test console steps to a command (time sync) and sends it to the connected lock.
 */
@RunWith(RobolectricTestRunner.class)
public class BleTestActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();
    private LockRadio radio;

    @Before
    public void setUp() throws Exception {
        SignedInFamily.signIn();
        radio = LockRadio.install("DOORLOCK-T1");
        // A one-element array lets the lambda set the flag, as captured locals must be effectively
        // final.
        final boolean[] ready = {false};
        BleConnectHelper.getInstance().connect(null, "AA:BB:CC:DD:EE:01", () -> ready[0] = true);
        assertTrue(screen.waitFor(20000, () -> ready[0]));
    }

    @After
    public void tearDown() {
        radio.stop();
    }

    @Test
    public void sendsTheChosenCommand() {
        screen.start(BleTestActivity.class, null);
        // Two taps of btn_next step through the console's commands to time sync, then btn_request
        // sends it; a non-empty time on the lock shows the command arrived.
        screen.tap("btn_next");
        screen.tap("btn_next");
        screen.tap("btn_request");
        LockDevice lock = radio.lock("DOORLOCK-T1");
        assertTrue(screen.waitFor(10000, () -> !lock.value("time").isEmpty()));
    }
}
