/*
 * Drives the colour light's page from the home screen under Robolectric and checks what it sends
 * to the StandInsRule servers. Each test signs in and registers Wi-Fi plus the service binders
 * first, so the page can bind its LAN search and music services. openColourLight then reaches the
 * page through the tile's gear. Each check waits for a message whose order field names the
 * command, and then confirms it targets "dev-colorlight".
 */
package com.zenlavex.homemate.device.light;

import android.view.View;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.home.HomeScreen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * C11: the colour light's page, opened from its tile's gear on the home page, sends a saved colour
 * (a swatch) and a theme; the colour ring's centre switch turns the light on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class SingleLightActivityTest {
    /**
     * Starts and stops the servers around each test; the tests read what was received through this
     * field.
     */
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    /**
     * Sign-in must come before any screen starts, and the binders must be registered before
     * SingleLightActivity binds its services, or those binds get no answer.
     */
    @Before
    public void signIn() {
        SignedInFamily.signIn();
        LanSearchBinding.register();
    }

    @Test
    public void sendsColourAndTheme() {
        openColourLight();
        screen.tap("customColorImageView1");
        StandIns.Received colour = servers.await(15, j -> "color control".equals(j.get("order").getAsString()));
        assertEquals("dev-colorlight", colour.json.get("deviceId").getAsString());

        // Tab 2 holds the themes, whose images appear only after the tab is selected, hence the
        // wait before tapping the second one.
        screen.item("tab_layout", 2);
        assertTrue(screen.waitFor(3000, () -> screen.find("imageView", 1) != null));
        screen.tap("imageView", 1);
        StandIns.Received theme = servers.await(15, j -> "theme control".equals(j.get("order").getAsString()));
        assertEquals("dev-colorlight", theme.json.get("deviceId").getAsString());
    }

    @Test
    public void theCentreSwitchTurnsTheLightOn() {
        openColourLight();
        // A swipe that starts and ends at the ring's centre (0.5, 0.5) acts as a tap on its
        // switch; assertTrue fails the test if swipe reports false.
        assertTrue(screen.swipe("colorfulLightRGBView", 0, new float[][]{{0.5f, 0.5f}, {0.5f, 0.5f}}));
        StandIns.Received on = servers.await(15, j -> "on".equals(j.get("order").getAsString()));
        assertEquals("dev-colorlight", on.json.get("deviceId").getAsString());
    }

    private void openColourLight() {
        HomeScreen.show(screen);
        View tile = HomeScreen.tile(screen, "Colour light");
        // The gear is looked up by resource name inside this tile only, so no other tile's gear
        // can be clicked.
        tile.findViewById(tile.getResources().getIdentifier("iv_home_setting", "id", tile.getContext().getPackageName()))
                .performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof SingleLightActivity));
        // The short settle lets the new page finish laying out before a test taps or swipes it.
        screen.settle(500);
    }
}
