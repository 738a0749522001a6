package com.zenlavex.homemate.common.launch;

import android.app.Application;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.data.ErrorMessageResolver;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.user.LoginActivity;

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
 * The background login of a start: when the password was changed on another phone, the app goes
 * back to the login screen with the error and forgets the stored password.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    /**
     * Used only to look up the expected error text in the app's own resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPasswordChangedElsewhereLeadsBackToLogin() {
        ScreenDriver d = new ScreenDriver();
        d.start(LaunchActivity.class, null);
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof LoginActivity));
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));

        JsonObject change = new JsonObject();
        change.addProperty("cmd", 36);
        change.addProperty("oldPassword", StandIns.md5("homemate123"));
        change.addProperty("newPassword", StandIns.md5("changed-elsewhere"));
        assertEquals(0, servers.get().requestAs("alice@home.test", "family-home", change).get("status").getAsInt());

        // Taken before the restart, so the wait below reacts only to a request sent by the second
        // start.
        int logins = servers.received(2).size();
        d.start(LaunchActivity.class, null);
        assertTrue(d.dump(), d.waitFor(15000, () -> servers.received(2).size() > logins));
        String refused = ErrorMessageResolver.getMessage(app, 12);
        // Both conditions must hold at once: reaching the login screen without this exact toast
        // does not pass.
        assertTrue(d.dump(), d.waitFor(15000, () -> d.current() instanceof LoginActivity && refused.equals(d.toast())));
        assertEquals("", UserPrefs.getMd5Password(app, "alice@home.test"));
    }
}
