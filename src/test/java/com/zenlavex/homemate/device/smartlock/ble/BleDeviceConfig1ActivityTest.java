package com.zenlavex.homemate.device.smartlock.ble;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * E1: a new T1 lock is found by its name, bound to the family, gives its key, which the server
 * keeps, and gets its clock set (in a frame encrypted with that key).
 */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceConfig1ActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();
    private LockRadio radio;

    @Before
    public void setUp() throws Exception {
        SignedInFamily.signIn();
        radio = LockRadio.install("DOORLOCK-T1-NEW");
    }

    @After
    public void tearDown() {
        radio.stop();
    }

    @Test
    public void addsLockAndHandsItsKeyToTheServer() {
        screen.start(BleDeviceConfig1Activity.class, new Intent().putExtra("deviceTypeName", "T1"));
        screen.tap("nextButton");
        assertTrue(screen.waitFor(40000, () -> screen.current() instanceof BleLockAddResultActivity));

        LockDevice lock = radio.lock("DOORLOCK-T1-NEW");
        assertFalse(lock.key().isEmpty());
        JsonObject gateway = servers.store().find("gateway", "uid", "aabbccddee02");
        assertEquals(lock.key(), gateway.get("password").getAsString());
        // The device row is linked to the lock through blueExtAddr, the same value as the gateway
        // row's uid.
        JsonObject device = servers.store().find("device", "blueExtAddr", "aabbccddee02");
        assertEquals("00124b0000000020", device.get("extAddr").getAsString());
        // A set time value shows the clock-setting frame got through to the lock.
        assertFalse(lock.value("time").isEmpty());
    }
}
