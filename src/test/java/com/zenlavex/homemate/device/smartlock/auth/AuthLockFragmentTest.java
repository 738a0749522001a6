package com.zenlavex.homemate.device.smartlock.auth;

import android.widget.TextView;

import com.google.gson.JsonObject;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.smartlock.GestureActivity;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * E6: on the page of a lock that is on the family's hub, the user taps the grant entry, sets the
 * gesture, and gives a temporary user unlock rights for 8 hours; the server keeps the grant.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthLockFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void grantsUnlockRightsFromLockPage() throws Exception {
        // the lock after its hub's set-up: it belongs to the hub
        JsonObject onHub = new JsonObject();
        onHub.addProperty("deviceId", "dev-lock");
        onHub.addProperty("uid", "a1b2c3d4e5f6");
        servers.store().put("device", onHub);
        SignedInFamily.signIn();
        screen.start(SmartLockActivity.class, SignedInFamily.deviceIntent("dev-lock"));
        screen.tap("dialog_left");
        assertTrue(screen.waitFor(10000, () -> screen.find("tv_auth", 0) != null));
        screen.tap("tv_auth");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof GestureActivity));
        // points 1, 2, 3 and 6 of the 3x3 grid, drawn twice to set the gesture
        float[][] gesture = {{1 / 6f, 1 / 6f}, {0.5f, 1 / 6f}, {5 / 6f, 1 / 6f}, {5 / 6f, 0.5f}};
        screen.swipe("fl_gesture_container", 0, gesture);
        screen.swipe("fl_gesture_container", 0, gesture);
        assertTrue(screen.waitFor(5000, () -> screen.find("et_name", 0) != null));
        screen.type("et_name", "Carol");
        screen.type("phoneEditText", "13800138000");
        screen.tap("tv_auth_validity");
        screen.item("lv_action_bottom", 1);
        assertEquals("8", ((TextView) screen.find("tv_auth_validity", 0)).getText().toString().substring(0, 1));
        screen.tap("btnAuth");
        assertTrue(screen.waitFor(10000, () -> screen.find("tv_auth_name", 0) != null));
        assertEquals("Carol", ((TextView) screen.find("tv_auth_name", 0)).getText().toString());
        JsonObject sent = servers.received(306).get(0).json;
        assertEquals(26, sent.get("userId").getAsInt());
        assertEquals(8 * 60, sent.get("effectTime").getAsInt());
        assertEquals("Carol", servers.store().find("doorUserBind", "authorizedId", "26").get("name").getAsString());
    }
}
