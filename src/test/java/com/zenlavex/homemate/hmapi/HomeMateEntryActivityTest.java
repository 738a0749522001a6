/*
 * Logs an account in through LoginActivity first, so the account is saved on this phone. The test
 * then opens HomeMateEntryActivity with the partner's parameter JSON and access token. The entry
 * screen makes a cmd 252 request and lists the saved account. Binding sends cmd 122 with the
 * openid as thirdUserId, and the server keeps a thirdAccount row for it.
 */
package com.zenlavex.homemate.hmapi;

import android.content.Intent;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A14: the partner app opens the entry screen to bind its user to an account saved on this phone;
 * binding logs that account in and stores the partner's openid as its partner-app account.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMateEntryActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void bindsThePartnerUserToTheSavedAccount() {
        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        // d.dump() is the failure message, so a failed wait prints the screen.
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));

        Intent partner = new Intent()
                .putExtra("parameter", "{\"homemate_view\":\"bind\",\"source\":\"colour_life\",\"openid\":\"cl-alice\","
                        + "\"nickname\":\"Alice CL\",\"head_img_url\":\"\",\"application_id\":\"cl-app\"}")
                .putExtra("access_token", "cl-token");
        d.start(HomeMateEntryActivity.class, partner);
        servers.await(252, null);
        // The saved account's name must show on the entry screen before bind is tapped.
        assertTrue(d.dump(), d.waitFor(5000, () -> d.screenText().contains("alice@home.test")));

        d.tap("btn_bind");
        servers.await(122, j -> "cl-alice".equals(j.get("thirdUserId").getAsString()));
        assertTrue(d.dump(), d.waitFor(10000, () -> servers.store().find("thirdAccount", "thirdId", "cl-alice") != null));
        // The stored row must carry the registerType 9 the test expects and point to user-alice,
        // the account logged in above.
        assertEquals(9, servers.store().find("thirdAccount", "thirdId", "cl-alice").get("registerType").getAsInt());
        assertEquals("user-alice", servers.store().find("thirdAccount", "thirdId", "cl-alice").get("userId").getAsString());
    }
}
