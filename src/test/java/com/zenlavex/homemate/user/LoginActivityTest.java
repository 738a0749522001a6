/*
 * Runs one login scenario under Robolectric: a ScreenDriver types into and taps the login screen
 * while the StandInsRule servers answer and record each request, so each step checks first what
 * reached the server and then what the screen shows. The failed attempt has to come first, because
 * the second attempt retypes only the password and relies on the account name still being in its
 * field.
 */
package com.zenlavex.homemate.user;

import android.app.Application;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.data.ErrorMessageResolver;
import com.zenlavex.homemate.prefs.UserPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A2: logging in with an account and its password (sent as its MD5) reaches Main with the family's
 * tabs; a wrong password is refused with error 12 and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wrongPasswordIsRefusedThenTheAccountLogsInToTheFamilyTabs() {
        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "wrong-password");
        d.tap("login_btn");
        servers.await(2, j -> StandIns.md5("wrong-password").equalsIgnoreCase(j.get("password").getAsString()));
        // The expected toast text is read from the app's own resolver, so the check follows its
        // wording rather than a literal.
        String refused = ErrorMessageResolver.getMessage(app, 12);
        assertTrue(d.dump(), d.waitFor(10000, () -> refused.equals(d.toast())));
        assertTrue(d.current() instanceof LoginActivity);

        // Lets the refused attempt finish before only the password is retyped.
        d.settle(3000);
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));
        assertTrue(d.waitFor(5000, () -> d.screenText().contains("Scene") && d.screenText().contains("Security")));
        // The successful login puts the account first in the saved user list.
        assertEquals("alice@home.test", UserPrefs.getUserList(app).get(0));
    }
}
