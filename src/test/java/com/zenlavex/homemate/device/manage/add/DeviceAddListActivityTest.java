package com.zenlavex.homemate.device.manage.add;

import com.zenlavex.homemate.device.home.HomeScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * B8: the home page's "+" lists the product categories; a category lists its products.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class DeviceAddListActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void theAddButtonLeadsToACategorysProducts() {
        HomeScreen.open(screen);
        assertTrue(screen.tap("addDeviceImageView"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DeviceAddListActivity));
        assertTrue(screen.screenText().contains("Hub"));

        assertTrue(screen.item("lv_product_type", 0));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DeviceAddTwoPageActivity));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Alarm hub")));
        assertTrue(screen.screenText().contains("Smart lock"));
    }
}
