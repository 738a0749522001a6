/*
 * Starts the TV remote in learning mode through the is_start_learn extra and drives its keys. One
 * test taps the power key and expects the learning page and a learn request (number 25) with fid
 * 1. Once that page returns, the pulse string sent under number 15 must equal the one stored for
 * the device. The other test holds a grid key down for a second with raw touch events, then
 * expects the edit page and no learning page among the launched activities.
 */
package com.zenlavex.homemate.device.magiccube.irlearn;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * C5: a key of the TV remote is learned through the IR blaster, then sent as learned; a long press
 * on a key of the grid opens only its edit page.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLearnActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void learnsAKeyAndSendsIt() {
        // Without this extra the remote opens outside learning mode.
        Intent intent = SignedInFamily.deviceIntent("dev-tv").putExtra("is_start_learn", true);
        screen.start(RemoteLearnActivity.class, intent);
        screen.tap("irKeyButtonPower");
        assertTrue(screen.current() instanceof IrLearnActivity);
        StandIns.Received learn = servers.await(25, null);
        assertEquals(1, learn.json.get("fid").getAsInt());
        // The blaster catches the key and reports it; the learning page closes.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof RemoteLearnActivity));
        // Looked up by device id after the return, when the learned row is in the store.
        JsonObject learned = servers.store().find("kkIr", "deviceId", "dev-tv");

        screen.tap("nav_right_text");
        screen.tap("irKeyButtonPower");
        // Only a request whose order is "ir control" counts as the key's send.
        StandIns.Received sent = servers.await(15, j -> "ir control".equals(j.get("order").getAsString()));
        assertEquals("dev-tv", sent.json.get("deviceId").getAsString());
        assertEquals(learned.get("pluse").getAsString(), sent.json.get("pluseData").getAsString());
    }

    @Test
    public void aLongPressOnAGridKeyOnlyEditsIt() {
        Intent intent = SignedInFamily.deviceIntent("dev-tv").putExtra("is_start_learn", true);
        screen.start(RemoteLearnActivity.class, intent);
        View key = screen.find("irKeyButton", 0);
        // Both events share this down time, so they form one gesture, and the 1000 ms settle
        // between them makes the press long.
        long down = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        screen.settle(1000);
        key.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        screen.settle(500);
        assertTrue(screen.current() instanceof EditIrButtonActivity);
        // Every launched activity is checked, not just the current one, so a learning page that
        // opened and closed would also fail the test.
        for (Activity started : screen.launched()) {
            assertFalse(started instanceof IrLearnActivity);
        }
    }
}
