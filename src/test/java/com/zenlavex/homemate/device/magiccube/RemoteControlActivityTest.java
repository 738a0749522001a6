package com.zenlavex.homemate.device.magiccube;

import android.app.Activity;
import android.content.Intent;

import com.zenlavex.homemate.bo.Action;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * C6: a key of a library remote (the TV) is sent with its code from the IR library. C10: the same
 * page picks a key as a scene action.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest {
    private static final String VOLUME_UP = "9000,4500";
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void sendsTheKeysCode() {
        screen.start(RemoteControlActivity.class, SignedInFamily.deviceIntent("dev-tv"));
        screen.tap("irKeyButtonVolumeAdd");
        StandIns.Received sent = servers.await(15, j -> "ir control".equals(j.get("order").getAsString()));
        assertEquals("dev-tv", sent.json.get("deviceId").getAsString());
        assertEquals(38000, sent.json.get("freq").getAsInt());
        assertTrue(sent.json.get("pluseData").getAsString().startsWith(VOLUME_UP));
    }

    @Test
    public void picksAKeyAsAnAction() {
        Intent intent = SignedInFamily.deviceIntent("dev-tv").putExtra("is_action", true);
        Activity page = screen.start(RemoteControlActivity.class, intent);
        screen.tap("irKeyButtonPower");
        screen.back();
        Action action = (Action) shadowOf(page).getResultIntent().getSerializableExtra("action");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("ir control", action.getCommand());
        assertEquals(2001, action.getValue1());
        assertEquals(1, action.getValue2());
        assertEquals(servers.received(15).size(), 0);
    }
}
