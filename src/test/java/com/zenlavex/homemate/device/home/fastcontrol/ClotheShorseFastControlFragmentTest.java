/*
 * Opens the home tab and pages through the rooms until the Clothes horse tile is shown, then opens
 * its popup. The popup's up button must start enabled. Tapping it must send cmd 98 for dev-hanger
 * with order up, and afterwards the button must become disabled.
 */
package com.zenlavex.homemate.device.home.fastcontrol;

import android.support.v4.view.ViewPager;

import com.zenlavex.homemate.device.home.HomeScreen;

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
 * B6: the clothes horse's popup raises it through the server (cmd 98); the horse's report (cmd 99)
 * leaves the popup's "up" button disabled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class ClotheShorseFastControlFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void thePopupRaisesTheClothesHorse() {
        HomeScreen.open(screen);
        ViewPager rooms = (ViewPager) screen.find("devicesViewPager", 0);
        // The loop stops at the first page showing the tile, or after the adapter's last page.
        // settle gives each page time to lay out its tiles. If no page has the tile, the
        // performClick below throws on null.
        for (int i = 0; HomeScreen.tile(screen, "Clothes horse") == null && i < rooms.getAdapter().getCount(); i++) {
            rooms.setCurrentItem(i);
            screen.settle(500);
        }
        HomeScreen.tile(screen, "Clothes horse").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_clotheshorse_up", 0) != null));
        assertTrue(screen.find("tv_clotheshorse_up", 0).isEnabled());

        assertTrue(screen.tap("tv_clotheshorse_up"));
        // Any cmd 98 request matches here; its device and order are asserted on the next lines.
        StandIns.Received control = servers.await(98, j -> true);
        assertEquals("dev-hanger", control.json.get("deviceId").getAsString());
        assertEquals("up", control.json.get("order").getAsString());
        // The disabled state is waited for, not checked at once, because it comes after the round
        // trip rather than at the moment of the tap.
        assertTrue(screen.waitFor(5000, () -> !screen.find("tv_clotheshorse_up", 0).isEnabled()));
    }
}
