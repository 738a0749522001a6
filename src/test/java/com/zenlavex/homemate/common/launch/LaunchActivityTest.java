/*
 * Opens the splash screen twice. On the first start there is no login, so it must lead to the
 * login screen. After alice logs in there (a cmd 2 with her name), a second start must lead
 * straight to Main.
 */
package com.zenlavex.homemate.common.launch;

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
 * A1: the splash screen opens the login screen for a new user, and the main screen once the user
 * has logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void newUserSeesLoginThenLoggedInUserGoesStraightToMain() {
        ScreenDriver d = new ScreenDriver();
        d.start(LaunchActivity.class, null);
        // A new user is given up to 10 seconds to reach the login screen.
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof LoginActivity));

        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));
        // Confirms that the login request the servers received carried the typed user name.
        servers.await(2, j -> "alice@home.test".equals(j.get("userName").getAsString()));

        // Started again with a stored login, the splash must skip the login screen.
        d.start(LaunchActivity.class, null);
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof MainActivity));
    }
}
