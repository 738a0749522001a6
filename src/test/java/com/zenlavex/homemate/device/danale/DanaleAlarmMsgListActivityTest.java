/*
 * Walks from a camera's live video page to its alarm list, then into one day's alarm videos, and
 * plays one. The default time zone is set to UTC first so the dates and times in the asserted
 * texts are fixed. Rows are found by their text and clicked through their nearest ancestor that
 * has a click listener, and the last step reuses DanaleVideoRecordActivityTest.tapRow.
 */
package com.zenlavex.homemate.device.danale;

import android.view.View;
import android.widget.TextView;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.danale.secondstage.DanaleDateCloudVideoActivity;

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
 * D10: a camera recording to the cloud lists its alarms (stubs/data/danale/cameras.json) by day,
 * newest first; a day opens that day's alarm videos, and the one tapped plays.
 */
@RunWith(RobolectricTestRunner.class)
public class DanaleAlarmMsgListActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void alarmsByDay() {
        // Set before the activity starts so every formatted date uses UTC; this changes the
        // default for the whole JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SignedInFamily.signIn();
        screen.start(DanaleDeviceVideoActivity.class, SignedInFamily.deviceIntent("dev-camera"));
        // The snapshot button becoming enabled is the sign that the live video is up before moving
        // on.
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_photo", 0).isEnabled()));

        screen.tap("tv_security_video");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleAlarmMsgListActivity
                && screen.screenText().contains("1 alarm videos\n2025-12-16\n2 alarm videos\n2025-12-15")));
        View day = null;
        // Scans tv_cloud_video_date views by index until find returns null. The last one reading
        // 2025-12-15 wins, and day stays null if none does.
        for (int i = 0; screen.find("tv_cloud_video_date", i) != null; i++) {
            TextView date = (TextView) screen.find("tv_cloud_video_date", i);
            day = "2025-12-15".equals(date.getText().toString()) ? date : day;
        }
        assertNotNull(day);
        // The date text may not take clicks itself, so the walk goes up to the first parent that
        // has a listener.
        while (!day.hasOnClickListeners()) {
            day = (View) day.getParent();
        }
        day.performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleDateCloudVideoActivity
                && screen.screenText().contains("2025-12-15 09:00\nSound detected\n2025-12-15 08:00\nMotion detected")));
        DanaleVideoRecordActivityTest.tapRow(screen, "2025-12-15 08:00");
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Playing the recording of 2025-12-15 08:00")));
    }
}
