/*
 * Follows the IR blaster from its home tile: MagicCubeActivity must show its name and a remote
 * count of 2, the count row opens RemoteControlListActivity listing both remotes, and after going
 * back the add button opens RemoteAddActivity. The blaster and its remotes come from the family
 * that SignedInFamily signs in.
 */
package com.zenlavex.homemate.device.magiccube;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.home.HomeScreen;
import com.zenlavex.homemate.device.magiccube.add.RemoteAddActivity;

import org.junit.Before;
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
 * C1: the IR blaster's tile on the home page opens its page, which counts its remotes, lists them
 * and offers adding one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class MagicCubeActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void showsTheBlastersRemotesAndAddsOne() {
        HomeScreen.show(screen);
        HomeScreen.tile(screen, "IR blaster").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof MagicCubeActivity));
        assertTrue(screen.screenText().contains("IR blaster"));
        // The count is read as text from the first view with that id, so it is compared as the
        // string "2".
        assertEquals("2", ((android.widget.TextView) screen.find("deviceAddedNum", 0)).getText().toString());

        screen.tap("ll_device_added_num");
        assertTrue(screen.current() instanceof RemoteControlListActivity);
        // The list fills after the page opens, so the test waits for one name and then checks the
        // other at once.
        assertTrue(screen.waitFor(3000, () -> screen.screenText().contains("Air conditioner")));
        assertTrue(screen.screenText().contains("TV"));

        // Back returns to MagicCubeActivity, where the add button is then tapped.
        screen.back();
        screen.tap("deviceAdd");
        assertTrue(screen.current() instanceof RemoteAddActivity);
    }
}
