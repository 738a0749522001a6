package com.zenlavex.homemate.device.smartlock.auth;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.zenlavex.homemate.device.SignedInFamily;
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
 * E6: a temporary user gets unlock rights on the lock for a while; the server keeps the grant. No
 * screen of the app opens the grant page, so the test opens it on the lock's page.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthLockFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void grantsUnlockRights() throws Exception {
        SignedInFamily.signIn();
        SmartLockActivity lockPage = (SmartLockActivity) screen.start(SmartLockActivity.class,
                SignedInFamily.deviceIntent("dev-lock"));
        screen.tap("dialog_left");
        AuthLockFragment grant = new AuthLockFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", lockPage.getDevice());
        grant.setArguments(args);
        lockPage.startFragment(grant);
        assertTrue(screen.waitFor(5000, () -> screen.find("et_name", 0) != null));
        screen.type("et_name", "Carol");
        screen.type("phoneEditText", "13800138000");
        screen.tap("btnAuth");
        assertTrue(screen.waitFor(10000, () -> screen.find("tv_auth_name", 0) != null));
        assertEquals("Carol", ((TextView) screen.find("tv_auth_name", 0)).getText().toString());
        JsonObject sent = servers.received(306).get(0).json;
        assertEquals(26, sent.get("userId").getAsInt());
        assertEquals(24 * 60, sent.get("effectTime").getAsInt());
        assertEquals("Carol", servers.store().find("doorUserBind", "authorizedId", "26").get("name").getAsString());
    }
}
