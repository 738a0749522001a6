/*
 * Covers two ways out of a tile. The first test clicks the gear inside the Socket tile and expects
 * a settings page naming Socket. It then goes back and opens the Other devices tile, whose page
 * must list Curtain and Ceiling light. The second test adds a socket sensor (device type 93,
 * subtype 1) to the store, built from the curtain's row, and checks that the Other devices page
 * lists it.
 */
package com.zenlavex.homemate.device.home.otherdevice;

import android.view.View;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.home.HomeScreen;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * B7: a tile's gear opens the device's settings; the "Other devices" tile lists the room's
 * controllable devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class OtherDeviceActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void theGearAndTheOtherTileOpenTheirPages() {
        HomeScreen.open(screen);
        View socket = HomeScreen.tile(screen, "Socket");
        // The gear's id is looked up by name at run time and searched only inside this tile, so
        // the click opens the socket's settings and not another tile's.
        socket.findViewById(socket.getResources().getIdentifier("iv_home_setting", "id",
                socket.getContext().getPackageName())).performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof BaseDeviceSettingActivity));
        assertTrue(screen.screenText().contains("Socket"));

        screen.back();
        assertTrue(screen.waitFor(5000, () -> HomeScreen.tile(screen, "Other devices") != null));
        ScreenDriver.step(1000); // taps within a second of the last one are dropped (ClickUtil)
        HomeScreen.tile(screen, "Other devices").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof OtherDeviceActivity));
        // Waiting for Curtain first makes sure the list has loaded; Ceiling light is then checked
        // once, without waiting.
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Curtain")));
        assertTrue(screen.screenText().contains("Ceiling light"));
    }

    @Test
    public void aSensorOnASocketIsListed() {
        // Starting from the curtain's row means the sensor keeps every field not set below, with
        // its own id, name, type, subtype and extAddr.
        JsonObject sensor = servers.store().row("device", "dev-curtain");
        sensor.addProperty("deviceId", "dev-sensor-socket");
        sensor.addProperty("deviceName", "Socket sensor");
        sensor.addProperty("deviceType", 93);
        sensor.addProperty("subDeviceType", 1);
        sensor.addProperty("extAddr", "00124b00000000f3");
        servers.store().put("device", sensor);
        HomeScreen.open(screen);
        assertTrue(screen.waitFor(5000, () -> HomeScreen.tile(screen, "Other devices") != null));
        HomeScreen.tile(screen, "Other devices").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof OtherDeviceActivity));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Curtain")));
        // The screen text is the failure message, so a miss shows what the page did list.
        assertTrue(screen.screenText(), screen.screenText().contains("Socket sensor"));
    }
}
