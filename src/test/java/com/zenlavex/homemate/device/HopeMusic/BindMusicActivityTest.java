package com.zenlavex.homemate.device.HopeMusic;

import android.app.Activity;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * C17: pausing the family's music is chosen as a scene action.
 */
@RunWith(RobolectricTestRunner.class)
public class BindMusicActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void returnsThePauseAction() {
        Activity page = screen.start(BindMusicActivity.class, SignedInFamily.deviceIntent("dev-music"));
        screen.tap("tv_pause");
        Action action = (Action) shadowOf(page).getResultIntent().getSerializableExtra("action");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("song control", action.getCommand());
        assertEquals(page.getString(com.zenlavex.anxinzhineng.R.string.pause_music), action.getKeyName());
    }
}
