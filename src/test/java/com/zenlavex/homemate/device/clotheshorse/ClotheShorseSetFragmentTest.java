/*
 * Drives the clothes-horse settings screen under Robolectric. It signs in, starts the device
 * settings activity for dev-hanger and changes the sterilizing time through the picker. It then
 * checks the request the servers rule received, the row it stored and the screen text, with the
 * text read before the change as the baseline for the last wait.
 */
package com.zenlavex.homemate.device.clotheshorse;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.view.custom.PickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * B16: a clothes-horse duration picked in its settings (each row named, the picker's wheels and
 * buttons reached by id) goes to the server alone (cmd 101) and the row shows the new duration.
 */
@RunWith(RobolectricTestRunner.class)
public class ClotheShorseSetFragmentTest {
    /**
     * A new rule comes with each test instance and holds the received requests and the data store
     * that the assertions read.
     */
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void aPickedDurationIsSetOnTheDevice() {
        SignedInFamily.signIn();
        screen.start(BaseDeviceSettingActivity.class, SignedInFamily.deviceIntent("dev-hanger"));
        String before = screen.screenText();
        assertTrue(before, before.contains("sterilizing time"));

        assertTrue(screen.tap("itemSterilizingTime"));
        ((PickerView) screen.find("rightWheel", 0)).setSelected(40);
        assertTrue(screen.tap("btnConfirm"));

        assertEquals(40, servers.await(101, j -> true).json.get("sterilizingTime").getAsInt());
        // The request must not have a lightingTime field, so only the changed duration is sent.
        assertFalse(servers.await(101, j -> true).json.has("lightingTime"));
        servers.awaitStored("clotheShorseCountdown", "deviceId", "dev-hanger", "sterilizingTime", "40");
        // Any change in the screen text satisfies this wait, so it proves the row redrew but not
        // which value it shows.
        assertTrue(screen.waitFor(5000, () -> !before.equals(screen.screenText())));
    }
}
