package com.zenlavex.homemate.device.magiccube.add;

import android.Manifest;

import com.zenlavex.homemate.device.SignedInFamily;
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
 * C2: the blaster's country is chosen from the library's list (A to Z) and saved on the server,
 * then the blaster's page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryListActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
        // the user lets the app locate the phone, so the current country can be offered
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void savesTheChosenCountry() {
        screen.start(CountryListActivity.class, SignedInFamily.deviceIntent("dev-allone"));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Germany")));
        // Sorted by initial: China (C), Germany (G), United States (U); headers show the initials.
        String text = screen.screenText();
        assertTrue(text.indexOf("China") < text.indexOf("Germany") && text.indexOf("Germany") < text.indexOf("United States"));
        assertTrue(text.contains("G\n"));

        screen.tap("rl_brand_layout", 1);
        screen.tap("nav_right_text");
        assertEquals("DE", servers.await(11, j -> j.has("countryCode")).json.get("countryCode").getAsString());
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof MagicCubeActivity));
        assertEquals("DE", servers.store().find("gateway", "uid", "accf23a11001").get("countryCode").getAsString());
        assertEquals("DE", AllOneStore.getDefaultCountryCode());
    }
}
