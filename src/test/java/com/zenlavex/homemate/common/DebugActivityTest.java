/*
 * Logs alice in through the login screen, then opens DebugActivity on top of Main. Tapping the
 * check button must send a heartbeat (cmd 32) and show the server's address. Tapping reload must
 * send a login request beyond those already counted, after which the screen is still shown.
 */
package com.zenlavex.homemate.common;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * A21: the developer screen checks the server connection with a heartbeat and reloads all the
 * user's data with a fresh login.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void checksTheServerAndReloadsAllData() {
        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));

        d.start(DebugActivity.class, null);
        assertTrue(d.dump(), d.current() instanceof DebugActivity);

        d.tap("btn_check_server");
        // Blocks until the servers have received a heartbeat request.
        servers.await(32, null);
        assertTrue(d.dump(), d.waitFor(5000, () -> d.screenText().contains("server ip:")));

        // Logins are counted before the tap, so only a request sent after it can raise the count.
        int logins = servers.received(2).size();
        d.tap("btn_reload_all_data");
        StandInsRule.await(() -> servers.received(2).size() > logins, "a second login (cmd 2)");
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof DebugActivity));
    }
}
