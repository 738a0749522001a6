/*
 * Signs in before each test, opens the message settings and switches off the energy-saving
 * reminder. It then checks the request, the stored messagePush row and what both screens show
 * afterwards. The store is polled until the type 11 row holds isPush 1 before the screen is left,
 * so the message settings are read after the setting is kept.
 */
package com.zenlavex.homemate.device.energysavingremind;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.message.MessageSettingActivity;
import com.zenlavex.homemate.view.custom.SwitchButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * F10: the energy-saving reminder shows its hours; switched off (cmd 97), the server keeps the
 * setting and the app the row it answers, so the settings read "Off" and the switch stays off when
 * the screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergySavingRemindSettingActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    /**
     * Runs before each test, so every screen starts for the signed-in family.
     */
    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void aReminderSwitchedOffStaysOff() {
        screen.start(MessageSettingActivity.class, null);
        screen.tap("energyRemindSettingItem");
        assertTrue(screen.dump(), screen.current() instanceof EnergySavingRemindSettingActivity);
        assertTrue(screen.dump(), screen.screenText().contains("10:00"));
        screen.tap("sb_energy_remind");

        StandIns.Received push = servers.await(97, null);
        // Type 11 is the reminder's row. Switching it off sends isPush 1, so here 1 goes with the
        // Off state shown afterwards.
        assertEquals(11, push.json.get("type").getAsInt());
        assertEquals(1, push.json.get("isPush").getAsInt());
        // Polls the store for the kept row, and "the setting kept" names the condition if the poll
        // fails.
        StandInsRule.await(() -> {
            JsonObject kept = servers.store().find("messagePush", "type", "11");
            return kept != null && kept.get("isPush").getAsInt() == 1;
        }, "the setting kept");
        // A short settle gives the app time to take the answered row before going back.
        screen.settle(500);
        screen.back();
        assertTrue(screen.dump(), screen.current() instanceof MessageSettingActivity);
        assertTrue(screen.dump(), screen.screenText().contains("Off"));
        assertFalse(screen.dump(), screen.screenText().contains("10:00"));
        screen.tap("energyRemindSettingItem");
        // After reopening the reminder, the switch must still be off.
        assertFalse(((SwitchButton) screen.find("sb_energy_remind", 0)).isOn());
    }
}
