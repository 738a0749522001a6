package com.zenlavex.homemate.view.custom;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.danale.DanaleDeviceVideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * D8: a camera set to float on the home page takes its tile's place there as a small player that
 * plays live, and its "more" button opens the full video page.
 */
@RunWith(RobolectricTestRunner.class)
public class DriftCameraViewTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void floatsOnHomeAndPlays() {
        SignedInFamily.signIn();
        screen.start(DanaleDeviceVideoActivity.class, SignedInFamily.deviceIntent("dev-camera"));
        // The drift tap waits until tv_photo turns enabled on the video page.
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_photo", 0).isEnabled()));
        screen.tap("tv_homepage_drift");
        // Finishing the video page before Main starts means the final check can only pass on a
        // video page opened from iv_more.
        screen.current().finish();

        screen.start(MainActivity.class, null);
        assertTrue(screen.waitFor(8000, () -> screen.find("view_home_camera", 0) != null
                && screen.find("view_home_camera", 0).isShown()));
        // A line holding only "Camera" would mean the plain tile still shows beside the player.
        assertFalse(screen.screenText().contains("\nCamera\n\n"));
        screen.tap("iv_play");
        // Playback counts as started only when both the play button and the still preview image
        // have left the screen.
        assertTrue(screen.waitFor(5000, () -> screen.find("iv_play", 0) == null
                && screen.find("iv_video_pic", 0) == null));
        screen.tap("iv_more");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleDeviceVideoActivity));
    }
}
