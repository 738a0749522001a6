/*
 * Adds a countdown for dev-socket and checks the cmd 109 request and the row's running time. The
 * editor is opened and saved with two taps of nav_right_text, with no value changed. The request
 * therefore carries the editor's default time of 30.
 */
package com.zenlavex.homemate.device.timing;

import android.widget.TextView;

import com.google.gson.JsonObject;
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
 * B15: a new countdown of the device is saved on the server (cmd 109) and its row counts down.
 */
@RunWith(RobolectricTestRunner.class)
public class TimingCountdownActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void aNewCountdownIsSavedAndCountsDown() {
        SignedInFamily.signIn();
        screen.start(TimingCountdownActivity.class, SignedInFamily.deviceIntent("dev-socket"));
        assertTrue(screen.screenText().contains("No countdowns yet"));

        assertTrue(screen.tap("nav_right_text"));
        assertTrue(screen.tap("nav_right_text"));
        JsonObject added = servers.await(109, j -> true).json;
        assertEquals("dev-socket", added.get("deviceId").getAsString());
        assertEquals(30, added.get("time").getAsInt());
        assertTrue(screen.waitFor(5000, () -> screen.find("cbIsPaused", 0) != null));
        // A row text starting with 00:29: shows the countdown of 30 has begun to run.
        assertTrue(screen.waitFor(5000, () -> ((TextView) screen.find("tvTime", 0)).getText().toString()
                .startsWith("00:29:")));
    }
}
