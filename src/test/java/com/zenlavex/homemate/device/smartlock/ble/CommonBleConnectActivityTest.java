package com.zenlavex.homemate.device.smartlock.ble;

import android.app.Activity;
import android.content.Intent;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.smartlock.LockMemberListActivity;
import com.zenlavex.homemate.uart.UartManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;
import standin.lock.LockRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E2: the connecting screen links the phone to the family's lock, then opens the page it was asked
 * for, or returns OK to its opener.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBleConnectActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();
    private LockRadio radio;

    @Before
    public void setUp() throws Exception {
        SignedInFamily.signIn();
        radio = LockRadio.install("DOORLOCK-T1");
    }

    @After
    public void tearDown() {
        radio.stop();
    }

    @Test
    public void connectsThenOpensTheTarget() {
        // The extra carries the target's class name as a string, so the target is named through
        // the intent alone.
        screen.start(CommonBleConnectActivity.class, SignedInFamily.deviceIntent("dev-lock")
                .putExtra("type_to_when_connect", LockMemberListActivity.class.getName()));
        assertTrue(screen.waitFor(30000, () -> screen.current() instanceof LockMemberListActivity));
        // The connection must still stand after the target has opened.
        assertTrue(UartManager.getInstance().isConnected("aabbccddee01"));
    }

    @Test
    public void connectsThenReturnsOk() {
        Activity connecting = screen.start(CommonBleConnectActivity.class, SignedInFamily.deviceIntent("dev-lock"));
        assertTrue(screen.waitFor(30000, connecting::isFinishing));
        // shadowOf gives Robolectric's record of the result code the finished activity set.
        assertEquals(Activity.RESULT_OK, shadowOf(connecting).getResultCode());
    }
}
