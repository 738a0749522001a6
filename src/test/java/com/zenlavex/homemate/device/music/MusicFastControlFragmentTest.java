/*
 * Opens the home page and clicks the Music tile, then waits for request 15 with action 8. The
 * popup's song name must then read Morning and its album Quartet.
 */
package com.zenlavex.homemate.device.music;

import android.widget.TextView;

import com.zenlavex.homemate.device.home.HomeScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B6: the family music tile's popup asks the player for its state (cmd 15, action 8) and shows the
 * song it plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class MusicFastControlFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void thePopupShowsThePlayersSong() {
        HomeScreen.open(screen);
        HomeScreen.tile(screen, "Music").performClick();
        // The state request is awaited first, and the song name is checked only after that.
        servers.await(15, j -> j.get("value1").getAsInt() == 8);
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_songname", 0) != null
                && "Morning".equals(((TextView) screen.find("tv_songname", 0)).getText().toString())));
        assertEquals("Quartet", ((TextView) screen.find("tv_album", 0)).getText().toString());
    }
}
