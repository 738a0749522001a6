/*
 * Adds a custom remote named Heater from the blaster's add menu: RemoteNameAddActivity sends the
 * add request, whose name, type 33 and company "-1" are checked, and then opens
 * RemoteLearnActivity with is_start_learn set, so learning begins as the page opens.
 */
package com.zenlavex.homemate.device.magiccube.add;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.magiccube.MagicCubeActivity;
import com.zenlavex.homemate.device.magiccube.irlearn.RemoteLearnActivity;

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
 * C4: a custom remote is named and added under the blaster (its keys to be learned), and its
 * learning page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteNameAddActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void addsACustomRemoteAndLearnsIt() {
        screen.start(MagicCubeActivity.class, SignedInFamily.deviceIntent("dev-allone"));
        screen.tap("deviceAdd");
        screen.tap("ll_add_self_remote");
        assertTrue(screen.current() instanceof RemoteNameAddActivity);
        screen.type("userNicknameEditText", "Heater");
        screen.tap("saveButton");

        // No filter is passed, so the checks below rely on the add being the message this await
        // returns.
        StandIns.Received add = servers.await(17, null);
        assertEquals("Heater", add.json.get("deviceName").getAsString());
        assertEquals(33, add.json.get("deviceType").getAsInt());
        assertEquals("-1", add.json.get("company").getAsString());
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof RemoteLearnActivity));
        // getBooleanExtra falls back to false, so the test fails both when the extra is missing
        // and when it is false.
        assertTrue(screen.current().getIntent().getBooleanExtra("is_start_learn", false));
    }
}
