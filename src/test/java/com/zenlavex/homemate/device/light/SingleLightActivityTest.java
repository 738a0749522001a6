package com.zenlavex.homemate.device.light;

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
 * C11: the colour light's page sends a saved colour (a swatch), a brightness and a theme.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleLightActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
        LanSearchBinding.register();
    }

    @Test
    public void sendsColourAndTheme() {
        screen.start(SingleLightActivity.class, SignedInFamily.deviceIntent("dev-colorlight"));
        screen.tap("customColorImageView1");
        StandIns.Received colour = servers.await(15, j -> "color control".equals(j.get("order").getAsString()));
        assertEquals("dev-colorlight", colour.json.get("deviceId").getAsString());

        screen.item("tab_layout", 2);
        assertTrue(screen.waitFor(3000, () -> screen.find("imageView", 1) != null));
        screen.tap("imageView", 1);
        StandIns.Received theme = servers.await(15, j -> "theme control".equals(j.get("order").getAsString()));
        assertEquals("dev-colorlight", theme.json.get("deviceId").getAsString());
    }
}
