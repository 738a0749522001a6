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
 * entry opens the light's pages in action mode, whose Finish returns the colour or white chosen.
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

        // Finish on the Colour and the White page returns the swatch chosen there
        Action colour = chooseOnPage(0);
        assertEquals("color control", colour.getCommand());
        assertEquals(155, colour.getValue4());
        Action white = chooseOnPage(1);
        assertEquals("color temperature", white.getCommand());
        assertEquals(4300, white.getValue3());
    }

    @Test
    public void theColourIsNamedInTheLightsLevels() {
        // the light's full brightness is 120, which names the swatch as the colour it shows
        assertEquals("Colour RGB 97, 100, 115", chooseOnPage(0).getKeyName());
    }

    /** Picks the third swatch on page 0 (Colour) or 1 (White) and taps Finish. */
    private Action chooseOnPage(int page) {
        Activity sheet = screen.start(ColorfulPopActionActivity.class, SignedInFamily.deviceIntent("dev-colorlight"));
        screen.tap("tv_open_color_control");
        assertTrue(screen.waitFor(3000, () -> screen.current() instanceof ColorfulLightActionActivity));
        screen.item("tab_layout", page);
        screen.tap("customColorImageView3", page);
        screen.tap("nav_right_text");
        assertTrue(screen.waitFor(3000, () -> shadowOf(sheet).getResultIntent() != null));
        return (Action) shadowOf(sheet).getResultIntent().getSerializableExtra("action");
    }
}
