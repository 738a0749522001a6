/*
 * Walks email sign-up from the login screen to the join-a-family screen, each step waiting either
 * on the next activity or on a request the StandInsRule servers record. The verification code is
 * read back from the servers for the same address, so no mailbox is involved, and the password
 * hash is matched in the request that finishes the sign-up.
 */
package com.zenlavex.homemate.user;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zenlavex.homemate.user.family.join.FamilyJoinActivity;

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
 * A4: registering by email from the login screen: the agreement page opens from its link; after
 * agreeing, the code sent to the email is checked, the password set, and the new account (without a
 * family) lands on the join-a-family screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterEmailActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void registersANewAccountByEmail() {
        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.tap("register_tv");
        assertTrue(d.dump(), d.current() instanceof RegisterEmailActivity);

        TextView license = (TextView) d.find("tv_agree_lincese", 0);
        // The agreement link is a ClickableSpan inside the license text; the span covering the
        // phrase's first character is looked up and its onClick called directly.
        int link = license.getText().toString().indexOf("User Agreement");
        ((Spanned) license.getText()).getSpans(link, link + 1, ClickableSpan.class)[0].onClick(license);
        d.settle(300);
        assertTrue(d.dump(), d.current() instanceof AppWebViewActivity);
        d.back();

        d.tap("iv_lincese_choice");
        d.type("userEmailEditText", "carol@home.test");
        d.tap("nextButton");
        // The code request made for registering is expected to carry type 0.
        assertEquals(0, servers.await(68, null).json.get("type").getAsInt());
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof UserEmailIdentifyActivity));
        d.type("et_identify_code", servers.get().verificationCode("carol@home.test"));
        d.tap("btn_identify_next");
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof RegisterPasswordSetActivity));

        d.type("et_register_password", "carol1234");
        d.type("et_register_password_confirm", "carol1234");
        d.tap("btn_register_finish");
        // The hashed password travels in this request's zone field, so the match is made on zone.
        servers.await(51, j -> StandIns.md5("carol1234").equalsIgnoreCase(j.get("zone").getAsString()));
        // Waits up to 30 s, the widest wait in this test, for the new account to reach the join
        // screen.
        assertTrue(d.dump(), d.waitFor(30000, () -> d.current() instanceof FamilyJoinActivity));
    }
}
