/*
 * Exercises the camera settings reached from the live video page. The first test reads and formats
 * the SD card on the recording plan page, then ticks the first repeat day and checks it is ticked
 * again after leaving and reopening the page. The second test picks a time zone from the list.
 * Both start the video activity for dev-camera and wait for its snapshot button before opening
 * settings through nav_right_image.
 */
package com.zenlavex.homemate.device.danale;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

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
 * D11: the camera's settings, opened from the live video, show its SD card on the recording plan
 * page; formatting the card empties it; the days picked for recording and the time zone picked are
 * saved on the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DanaleSettingActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void recordPlanAndSdCard() {
        SignedInFamily.signIn();
        screen.start(DanaleDeviceVideoActivity.class, SignedInFamily.deviceIntent("dev-camera"));
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_photo", 0).isEnabled()));

        screen.tap("nav_right_image");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleSettingActivity));
        screen.tap("rl_record_plan");
        // Before the format, 9.00GB of the card's 15.00GB is free.
        assertTrue(screen.waitFor(5000, () -> "9.00GB".equals(text("tv_sdcard_free_size_value"))));
        assertEquals("15.00GB", text("tv_sdcard_size_value"));
        screen.tap("tv_format_sdcard");
        // dialog_right confirms the format, and free space must then equal the full 15.00GB.
        screen.tap("dialog_right");
        assertTrue(screen.waitFor(5000, () -> "15.00GB".equals(text("tv_sdcard_free_size_value"))));

        ((ViewGroup) screen.find("selectRepeatView", 0)).getChildAt(0).performClick();
        // Leaving the plan page is what saves the plan, and the Saved toast confirms it.
        screen.back();
        assertTrue(screen.waitFor(5000, () -> "Saved".equals(screen.toast())));
        // Either the settings activity has closed or it shows its list again; the wait accepts
        // both before rl_record_plan is tapped.
        assertTrue(screen.waitFor(5000, () -> !(screen.current() instanceof DanaleSettingActivity)
                || screen.find("rl_record_plan", 0) != null));
        screen.tap("rl_record_plan");
        assertTrue(screen.waitFor(5000, () -> screen.find("selectRepeatView", 0) != null
                && ((CheckBox) ((ViewGroup) screen.find("selectRepeatView", 0)).getChildAt(0)).isChecked()));
    }

    @Test
    public void timeZoneIsSetOnTheCamera() {
        SignedInFamily.signIn();
        screen.start(DanaleDeviceVideoActivity.class, SignedInFamily.deviceIntent("dev-camera"));
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_photo", 0).isEnabled()));
        screen.tap("nav_right_image");
        assertTrue(screen.waitFor(5000, () -> screen.find("rl_set_time", 0) != null));

        screen.tap("rl_set_time");
        assertTrue(screen.waitFor(5000, () -> screen.find("rl_timezone", 0) != null));
        screen.tap("rl_timezone");
        assertTrue(screen.waitFor(5000, () -> screen.find("lv_timezone", 0) != null));
        // Picks the second entry of the time zone list, which the test expects to be GMT+09:00.
        screen.item("lv_timezone", 1);
        // screen.dump() is the failure message, so a failed wait prints the screen.
        assertTrue(screen.dump(), screen.waitFor(5000, () -> screen.find("tv_time_zone", 0) != null
                && "GMT+09:00".equals(text("tv_time_zone"))));
    }

    /**
     * The cast is not checked, so the id must name a TextView on screen; if find returned null
     * this line would throw.
     */
    private String text(String id) {
        return ((TextView) screen.find(id, 0)).getText().toString();
    }
}
