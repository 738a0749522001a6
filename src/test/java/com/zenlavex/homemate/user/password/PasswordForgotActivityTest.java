package com.zenlavex.homemate.user.password;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.user.LoginActivity;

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
 * A5: "forgot password" on the login screen sends a code to the account's email, and with that code
 * the new password is set; the account then logs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordForgotActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void aCodeSentToTheEmailLetsTheUserSetANewPassword() {
        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.tap("forget_password_tv");
        assertTrue(d.dump(), d.current() instanceof PasswordForgotActivity);
        d.type("et_forgot_account", "alice@home.test");
        d.tap("btn_forgot_get_code");
        // Command 68 is the code request, and its "type" field must be 1.
        assertEquals(1, servers.await(68, null).json.get("type").getAsInt());
        assertTrue(d.waitFor(10000, () -> servers.get().verificationCode("alice@home.test") != null));

        d.type("et_forgot_code", servers.get().verificationCode("alice@home.test"));
        d.type("et_forgot_new_password", "newsecret7");
        d.tap("btn_forgot_finish");
        // Command 74 must carry the MD5 of the new password; the comparison ignores case, so
        // upper- and lower-case hex both match.
        servers.await(74, j -> StandIns.md5("newsecret7").equalsIgnoreCase(j.get("password").getAsString()));
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof LoginActivity));

        d.type("userName_et", "alice@home.test");
        d.type("password_et", "newsecret7");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));
    }
}
