/*
 * Opens the recordings page from the camera's live video page and checks both of its tabs. On the
 * cloud tab it checks the state text and rows, and on the SD card tab the size line and rows,
 * playing one recording from each. Going back and reopening the page must show the SD card tab
 * again. The static tapRow helper, also used by DanaleAlarmMsgListActivityTest, searches each
 * window's views depth-first for a shown TextView with the exact text and clicks its nearest
 * clickable ancestor.
 */
package com.zenlavex.homemate.device.danale;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * D9: from the live video, the recordings page shows the camera's cloud recording state and its SD
 * card (stubs/data/danale/cameras.json), each with its recordings; the one tapped plays in the
 * page's player. The tab last used is the one shown the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class DanaleVideoRecordActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void cloudAndSdCardTabs() {
        // UTC fixes the times that appear in the row texts asserted below.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SignedInFamily.signIn();
        screen.start(DanaleDeviceVideoActivity.class, SignedInFamily.deviceIntent("dev-camera"));
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_photo", 0).isEnabled()));

        screen.tap("tv_record_video_check");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleVideoRecordActivity
                && screen.screenText().contains("Cloud recording is on for this camera")
                && screen.screenText().contains("2025-12-15 08:00\nMotion detected")));
        tapRow(screen, "2025-12-15 08:00");
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Playing the recording of 2025-12-15 08:00")));
        ((ViewGroup) screen.find("topTimingCountdownTabView", 0)).getChildAt(1).performClick();
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("SD card: 15.00GB, 9.00GB free")
                && screen.screenText().contains("2025-12-16 07:30, 300 s\n2025-12-15 07:00, 600 s")));
        assertTrue(screen.item("lv_sd_record", 1));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Playing the recording of 2025-12-15 07:00")));

        screen.back();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleDeviceVideoActivity));
        screen.tap("tv_record_video_check");
        // Only the SD card line is checked, which shows that the page opened on the tab last used.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleVideoRecordActivity
                && screen.screenText().contains("SD card: 15.00GB")));
    }

    /** Taps the row that shows text (its part that takes taps). */
    static void tapRow(ScreenDriver screen, String text) {
        // Once a match is found, shown is not called for the remaining windows, so the first
        // window holding the text wins.
        View row = null;
        for (View root : screen.windows()) {
            row = row != null ? row : shown(root, text);
        }
        assertNotNull(row);
        // The matching text view may not take clicks itself, so the walk goes up to the first
        // parent with a listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Searches depth-first, taking children in order. It returns the first TextView whose text
     * equals the given text exactly and which isShown, so copies that are not shown, such as those
     * on another tab, are skipped. It returns null when nothing matches.
     */
    private static View shown(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        // The loop condition also guards the cast: for a view that is not a ViewGroup the loop
        // never runs.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
