/*
 * Covers the device timer list in two tests. The first goes from the home screen's Curtain tile to
 * the list, adds a timer and switches it from its row. The second opens the list directly on
 * dev-light, changes a timer's time and cancels the edit. The HomeScreen.TALL qualifiers apply to
 * both tests. Server requests are awaited with servers.await, and the stored timing rows are read
 * back to check what the server kept.
 */
package com.zenlavex.homemate.device.timing;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.home.HomeScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B15: the popup's timer button lists the device's timers; a new one (a curtain's close) is saved
 * once on the server (cmd 55), listed, and switched off from its row (cmd 58).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class DeviceTimingListActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void aNewTimerIsSavedListedAndSwitched() {
        HomeScreen.open(screen);
        HomeScreen.tile(screen, "Curtain").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.find("iv_bottom_timer", 0) != null));
        // tap returns whether it hit a view, so each tap is asserted and a missing button fails
        // here rather than later.
        assertTrue(screen.tap("iv_bottom_timer"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DeviceTimingListActivity));
        // The list must start empty for this device, so the count below can only come from this
        // test's save.
        assertTrue(screen.screenText().contains("No timers yet"));

        assertTrue(screen.tap("nav_right_text"));
        assertTrue(screen.tap("ll_timing_option"));
        assertTrue(screen.waitFor(5000, () -> screen.find("lv_action_bottom", 0) != null));
        // The third entry (index 2) of the bottom list is expected to set the order to close,
        // which the cmd 55 request is checked for.
        assertTrue(screen.item("lv_action_bottom", 2));
        assertTrue(screen.tap("nav_right_text"));
        // await with an always-true test takes the first cmd 55 request; its timing object carries
        // the device and the order.
        JsonObject added = servers.await(55, j -> true).json.getAsJsonObject("timing");
        assertEquals("dev-curtain", added.get("deviceId").getAsString());
        assertEquals("close", added.get("order").getAsString());
        // the server's answer closes the editor; the one timing is listed
        assertTrue(screen.waitFor(5000, () -> screen.find("ll_timing_edit", 0) == null));
        // Exactly one timing row for dev-curtain shows the timer was saved once.
        assertEquals(1, servers.store().rows("timing").stream()
                .filter(t -> "dev-curtain".equals(t.get("deviceId").getAsString())).count());
        assertTrue(screen.waitFor(5000, () -> screen.find("onOffButton", 0) != null));
        assertTrue(screen.tap("onOffButton"));
        JsonObject paused = servers.await(58, j -> true).json;
        // The cmd 58 request must carry isPause 0, and the stored row must then reach the same
        // value.
        assertEquals(0, paused.get("isPause").getAsInt());
        servers.awaitStored("timing", "deviceId", "dev-curtain", "isPause", "0");
    }

    @Test
    public void aCancelledEditKeepsTheSavedTime() {
        SignedInFamily.signIn();
        screen.start(DeviceTimingListActivity.class, SignedInFamily.deviceIntent("dev-light"));
        assertTrue(screen.waitFor(5000, () -> screen.find("tvTime", 0) != null));
        // saved holds the time shown before the edit, to compare with after the cancel.
        String saved = ((TextView) screen.find("tvTime", 0)).getText().toString();
        assertTrue(screen.item("lv_timing", 0));
        assertTrue(screen.tap("tv_timing_time"));
        // The latest dialog is the time picker that tv_timing_time opened; 7:30 is confirmed in
        // the picker, but the editor is left through nav_left_layout, so the list must keep the
        // old time.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screen.tap("nav_left_layout"));
        assertEquals(saved, ((TextView) screen.find("tvTime", 0)).getText().toString());
    }
}
