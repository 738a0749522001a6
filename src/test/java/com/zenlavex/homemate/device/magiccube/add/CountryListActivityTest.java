package com.zenlavex.homemate.device.magiccube.add;

import android.Manifest;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.home.HomeScreen;
import com.zenlavex.homemate.device.magiccube.MagicCubeActivity;
import com.zenlavex.homemate.prefs.AllOneStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C2: dave's blaster has no country yet, so its tile opens the library's country list (A to Z); the
 * chosen country is saved on the server, then the blaster's page opens, and the tile opens it from then on.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryListActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.logIn("dave@home.test", "homemate789");
        StandInsRule.await(() -> DeviceDao.getInstance().getDeviceById("dev-allone-dave") != null, "dave's blaster", 30000);
        // the user lets the app locate the phone, so the current country can be offered
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void savesTheChosenCountry() {
        screen.start(MainActivity.class, null);
        assertTrue(screen.waitFor(10000, () -> HomeScreen.tile(screen, "IR blaster") != null));
        HomeScreen.tile(screen, "IR blaster").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof CountryListActivity));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Germany")));
        // Sorted by initial: China (C), Germany (G), United States (U); headers show the initials.
        String text = screen.screenText();
        assertTrue(text.indexOf("China") < text.indexOf("Germany") && text.indexOf("Germany") < text.indexOf("United States"));
        assertTrue(text.contains("G\n"));

        screen.tap("rl_brand_layout", 1);
        screen.tap("nav_right_text");
        assertEquals("DE", servers.await(11, j -> j.has("countryCode")).json.get("countryCode").getAsString());
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof MagicCubeActivity));
        assertEquals("DE", servers.store().find("gateway", "uid", "accf23a11002").get("countryCode").getAsString());
        assertEquals("DE", AllOneStore.getDefaultCountryCode());

        screen.back();
        assertTrue(screen.current() instanceof MainActivity);
        HomeScreen.tile(screen, "IR blaster").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof MagicCubeActivity));
    }
}
