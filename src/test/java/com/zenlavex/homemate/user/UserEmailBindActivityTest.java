package com.zenlavex.homemate.user;

import android.widget.TabHost;
import android.widget.TextView;

import com.zenlavex.homemate.common.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A8: from the user info the account's email is changed: a code goes to the new address and, once
 * it is entered, the address is bound to the account, the bind screens close and the user info shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserEmailBindActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void changesTheBoundEmailWithACodeSentToIt() {
        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));
        ((TabHost) d.current().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        d.settle(500);
        d.tap("iv_personal_user_layout");
        d.tap("ll_user_email");
        assertTrue(d.dump(), d.current() instanceof UserEmailBindActivity);

        d.type("userPhoneEmailEditText", "alice.new@home.test");
        d.tap("nextButton");
        assertEquals(4, servers.await(68, null).json.get("type").getAsInt());
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof UserEmailIdentifyActivity));
        d.type("et_identify_code", servers.get().verificationCode("alice.new@home.test"));
        d.tap("btn_identify_next");
        servers.await(67, j -> "alice.new@home.test".equals(j.get("bindName").getAsString()));
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof UserActivity));
        assertEquals("alice.new@home.test", servers.store().row("account", "user-alice").get("email").getAsString());
        // the user info shows the new address, also when opened again
        assertEquals("alice.new@home.test", ((TextView) d.find("tv_user_email", 0)).getText().toString());
        d.back();
        d.settle(1000); // the Me tab ignores a tap that follows the last one too fast
        d.tap("iv_personal_user_layout");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof UserActivity));
        assertEquals("alice.new@home.test", ((TextView) d.find("tv_user_email", 0)).getText().toString());
    }
}
