package com.zenlavex.homemate.device.danale;

import android.view.ViewGroup;

import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * D9: from the live video, the recordings page shows the camera's cloud recording state and its SD
 * card (stubs/data/danale/cameras.json); the tab last used is the one shown the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class DanaleVideoRecordActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void cloudAndSdCardTabs() {
        SignedInFamily.signIn();
        screen.start(DanaleDeviceVideoActivity.class, SignedInFamily.deviceIntent("dev-camera"));
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_photo", 0).isEnabled()));

        screen.tap("tv_record_video_check");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleVideoRecordActivity
                && screen.screenText().contains("Cloud recording is on for this camera")));
        ((ViewGroup) screen.find("topTimingCountdownTabView", 0)).getChildAt(1).performClick();
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("SD card: 15.00GB, 9.00GB free")));

        screen.back();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleDeviceVideoActivity));
        screen.tap("tv_record_video_check");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleVideoRecordActivity
                && screen.screenText().contains("SD card: 15.00GB")));
    }
}
