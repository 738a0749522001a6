package com.zenlavex.homemate.device.HopeMusic;

import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * C15: the background-music player's page signs in to the music cloud, lists the player's songs
 * and plays the one tapped; the play page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void playsASongOfThePlayer() {
        screen.start(MusicActivity.class, SignedInFamily.deviceIntent("dev-hope"));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Rain on the roof")));
        screen.tap("ll_song", 1);
        assertTrue(screen.waitFor(5000, () -> screen.find("play_pause_btn", 0) != null
                && screen.screenText().contains("Rain on the roof") && screen.screenText().contains("Piano trio")));
        screen.tap("next_ibtn");
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Evening walk")));
    }

    @Test
    public void thePageStaysWhenThePlayerIsDeletedMeanwhile() {
        screen.start(MusicActivity.class, SignedInFamily.deviceIntent("dev-hope"));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Rain on the roof")));
        assertTrue(screen.tap("head_right_ibtn"));
        // another member deletes the player while its settings are open; back on its page
        DeviceDao.getInstance().deleteDevice("dev-hope");
        screen.back();
        assertTrue(screen.current() instanceof MusicActivity);
    }
}
