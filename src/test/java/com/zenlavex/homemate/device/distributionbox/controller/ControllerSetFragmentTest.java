package com.zenlavex.homemate.device.distributionbox.controller;

import android.view.View;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.home.HomeScreen;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;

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
 * B17: turning on a distribution box's over-current protection sets it on the server (cmd 156,
 * 24 A) and shows the protection current row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class ControllerSetFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void overCurrentProtectionIsTurnedOn() {
        HomeScreen.open(screen);
        screen.start(BaseDeviceSettingActivity.class, SignedInFamily.deviceIntent("dev-box"));
        assertTrue(screen.find("cv_electric_view", 0) == null);

        View protection = screen.find("cv_electric_check", 0);
        protection.findViewById(protection.getResources().getIdentifier("rightCheck", "id",
                protection.getContext().getPackageName())).performClick();
        JsonObject request = servers.await(156, j -> true).json;
        assertEquals(1, request.get("enableProtect").getAsInt());
        assertEquals(24000, request.get("protectCurrent").getAsInt());
        servers.awaitStored("deviceSetting", "deviceSettingId", "dev-box_enable_protect", "paramValue", "1");
        assertTrue(screen.waitFor(5000, () -> screen.find("cv_electric_view", 0) != null));
    }
}
