/*
 * Checks the distribution box and breaker settings pages, opened from room 2 on the home screen.
 * Requests are checked as the servers rule received them, and results through the rows in its
 * store. One test empties the breaker's attributes so no protection current is known, and checks
 * that a switch press then sends nothing. Two tests hold the store's monitor while acting on the
 * breaker page and going back, so the answer can only come after the page is gone. They then check
 * that no settings activity is left.
 */
package com.zenlavex.homemate.device.distributionbox.controller;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B17: turning on a distribution box's over-current protection with its switch sets it on the
 * server (cmd 156, 24 A) and shows the protection current row; the breaker's page shows the
 * protection current the device answers (cmd 169, attribute 4185). An answer that comes after the
 * page was left changes nothing.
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
        HomeScreen.showRoom(screen, 2);
        HomeScreen.openSettings(screen, "Distribution box");
        // Before the switch is turned on, the protection current row is absent.
        assertTrue(screen.find("cv_electric_view", 0) == null);

        View protection = screen.find("cv_electric_check", 0);
        // rightCheck is found inside the row by its resource name at run time, through
        // getIdentifier.
        View check = protection.findViewById(protection.getResources().getIdentifier("rightCheck", "id",
                protection.getContext().getPackageName()));
        assertTrue(check.isShown());
        check.performClick();
        JsonObject request = servers.await(156, j -> true).json;
        assertEquals(1, request.get("enableProtect").getAsInt());
        // The 24 A protection current is sent as 24000, so the request carries milliamps.
        assertEquals(24000, request.get("protectCurrent").getAsInt());
        // The setting row's id is the device id followed by _enable_protect, and paramValue is
        // stored as the string "1".
        servers.awaitStored("deviceSetting", "deviceSettingId", "dev-box_enable_protect", "paramValue", "1");
        assertTrue(screen.waitFor(5000, () -> screen.find("cv_electric_view", 0) != null));
    }

    @Test
    public void theBreakersPageShowsItsProtectionCurrent() {
        HomeScreen.open(screen);
        HomeScreen.showRoom(screen, 2);
        HomeScreen.openSettings(screen, "Kitchen breaker");
        // Opening the breaker's page queries attribute 4185, and the 32A text is the answer the
        // page shows.
        assertEquals(4185, servers.await(169, j -> "dev-breaker".equals(j.get("deviceId").getAsString())).json.get("attributeId").getAsInt());
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("32A")));
    }

    @Test
    public void theBreakersProtectionWaitsForItsCurrent() {
        // Putting an empty attributes object into the breaker's row leaves the page with no
        // current, which it shows as "--".
        JsonObject data = servers.store().row("distributionBoxData", "dev-breaker");
        data.add("attributes", new JsonObject());
        servers.store().put("distributionBoxData", data);
        HomeScreen.open(screen);
        HomeScreen.showRoom(screen, 2);
        HomeScreen.openSettings(screen, "Kitchen breaker");
        servers.await(169, j -> "dev-breaker".equals(j.get("deviceId").getAsString()));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("--")));

        View protection = screen.find("cv_electric_check", 0);
        protection.findViewById(protection.getResources().getIdentifier("rightCheck", "id",
                protection.getContext().getPackageName())).performClick();
        // With no current known, the switch press must not send cmd 156; the 1000 ms settle is the
        // window in which such a request would show up.
        screen.settle(1000);
        assertTrue(servers.received(156).isEmpty());
    }

    @Test
    public void theBreakersPageIsLeftBeforeItsCurrentComes() {
        HomeScreen.open(screen);
        HomeScreen.showRoom(screen, 2);
        // The stand-in answers once its data is free again, after the page has closed.
        synchronized (servers.store()) {
            // Opening the page, waiting for cmd 169 and going back all happen while the monitor is
            // held, so the page has closed before any answer can come.
            HomeScreen.openSettings(screen, "Kitchen breaker");
            servers.await(169, j -> "dev-breaker".equals(j.get("deviceId").getAsString()));
            screen.back();
        }
        screen.settle(1000);
        assertTrue(!(screen.current() instanceof BaseDeviceSettingActivity));
    }

    @Test
    public void theBreakersPageIsLeftBeforeItsLockIsAnswered() {
        HomeScreen.open(screen);
        HomeScreen.showRoom(screen, 2);
        HomeScreen.openSettings(screen, "Kitchen breaker");
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("32A")));
        // The same lock is held around the lock switch's cmd 155 request, and the loop backs out
        // of every settings activity before it is released.
        synchronized (servers.store()) {
            View lock = screen.find("cv_power_check", 0);
            lock.findViewById(lock.getResources().getIdentifier("rightCheck", "id",
                    lock.getContext().getPackageName())).performClick();
            servers.await(155, j -> true);
            while (screen.current() instanceof BaseDeviceSettingActivity) {
                screen.back();
            }
        }
        // After the monitor is released the late answer can arrive, and the check is that it
        // leaves no settings activity in front.
        screen.settle(1000);
        assertTrue(!(screen.current() instanceof BaseDeviceSettingActivity));
    }
}
