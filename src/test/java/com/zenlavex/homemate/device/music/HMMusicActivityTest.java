package com.zenlavex.homemate.device.music;

import android.view.ViewGroup;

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
import static org.junit.Assert.assertTrue;

/**
 * C16: the family's songs are listed; a tapped song is played on the music device, whose report
 * opens the play page; its keys send the matching song control.
 */
@RunWith(RobolectricTestRunner.class)
public class HMMusicActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void playsAFamilySong() {
        screen.start(HMMusicActivity.class, SignedInFamily.deviceIntent("dev-music"));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Rain")));
        // The page asks for the player's state on create and on resume; their reports come first.
        assertTrue(screen.waitFor(5000, () -> servers.received(15).stream()
                .filter(r -> r.json.get("value1").getAsInt() == 8).count() >= 2));
        screen.settle(1000);
        screen.tap("ll_song", 1);
        StandIns.Received play = servers.await(15, j -> j.get("value1").getAsInt() == 1);
        assertEquals("song control", play.json.get("order").getAsString());
        assertTrue(play.json.get("custom").getAsString().contains("song-2"));
        assertTrue(screen.waitFor(5000, () -> screen.find("play_pause_btn", 0) != null));

        screen.tap("next_ibtn");
        assertEquals(7, servers.await(15, j -> j.get("value1").getAsInt() == 7).json.get("value1").getAsInt());
    }

    @Test
    public void aTurnedScreenShowsOneListPage() {
        screen.start(HMMusicActivity.class, SignedInFamily.deviceIntent("dev-music"));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Rain")));
        screen.current().recreate();
        screen.settle(1000);
        assertEquals(1, ((ViewGroup) screen.find("fl_main", 0)).getChildCount());
    }
}
