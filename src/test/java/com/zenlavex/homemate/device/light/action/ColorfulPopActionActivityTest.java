package com.zenlavex.homemate.device.light.action;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C14: the colour light's action sheet returns "on" (value1 0) as the scene's action; its colour
 * entry opens the light's pages in action mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorfulPopActionActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void returnsTheChosenAction() {
        Activity sheet = screen.start(ColorfulPopActionActivity.class, SignedInFamily.deviceIntent("dev-colorlight"));
        screen.tap("tv_open");
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        Action action = (Action) shadowOf(sheet).getResultIntent().getSerializableExtra("action");
        assertEquals("on", action.getCommand());
        assertEquals(0, action.getValue1());

        screen.start(ColorfulPopActionActivity.class, SignedInFamily.deviceIntent("dev-colorlight"));
        screen.tap("tv_open_color_control");
        assertTrue(screen.waitFor(3000, () -> screen.current() instanceof ColorfulLightActionActivity));
    }
}
