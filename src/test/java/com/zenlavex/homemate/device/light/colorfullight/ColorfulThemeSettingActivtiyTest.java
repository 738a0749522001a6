/*
 * Opens the colour light's theme tab, taps a theme's name to reach ColorfulThemeSettingActivtiy
 * and presses the defaults button. The result is checked in two places: the request the servers
 * received, whose theme object carries nameType, and the store's th-party row, whose speed and
 * angle must take their default values.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.light.LanSearchBinding;
import com.zenlavex.homemate.device.light.SingleLightActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * C12: a dynamic theme of the colour light is opened from its tab and set back to its defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorfulThemeSettingActivtiyTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
        LanSearchBinding.register();
    }

    @Test
    public void setsTheThemeBackToItsDefaults() {
        screen.start(SingleLightActivity.class, SignedInFamily.deviceIntent("dev-colorlight"));
        screen.item("tab_layout", 2);
        // Theme names appear only after the tab loads, so the test waits for a second textView
        // before tapping it.
        assertTrue(screen.waitFor(3000, () -> screen.find("textView", 1) != null));
        screen.tap("textView", 1);
        assertTrue(screen.current() instanceof ColorfulThemeSettingActivtiy);

        screen.tap("tv_setting_default");
        // the party theme (a rainbow, type 1) goes back to its default period and angle
        assertEquals(2, servers.await(271, null).json.getAsJsonObject("theme").get("nameType").getAsInt());
        // The store row is written after the request is handled, so speed is polled until it reads
        // 8000; the angle is read once, after that.
        StandInsRule.await(() -> servers.store().row("theme", "th-party").get("speed").getAsInt() == 8000,
                "the default period saved");
        assertEquals(10, servers.store().row("theme", "th-party").get("angle").getAsInt());
    }
}
