package com.zenlavex.homemate.user;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.zenlavex.homemate.common.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * A7: the Me tab lists the menu from the data; the user header opens the user info with the
 * account's email, and About shows the app's version and checks for a newer one.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void meTabOpensUserInfoAndAboutChecksForAnUpdate() {
        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));
        // the Me tab (Robolectric's TabHost takes no taps on its indicators)
        ((TabHost) d.current().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        assertTrue(d.dump(), d.waitFor(5000, () -> d.screenText().contains("Message settings")));
        // the layout's views that the code only looks up stay hidden
        assertTrue(d.dump(), d.find("test", 0) == null && !d.screenText().contains("Delete Image View"));

        d.tap("iv_personal_user_layout");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof UserActivity));
        assertTrue(d.dump(), d.screenText().contains("alice@home.test"));
        d.back();
        d.settle(1000); // the Me tab ignores a tap that follows the last one too fast

        ListView menu = (ListView) d.find("lv_personal", 0);
        menu.setSelection(menu.getCount() - 1); // About is at the end, below the fold
        d.settle(300);
        for (int i = 0; d.find("personalItemLayout", i) != null; i++) {
            View item = d.find("personalItemLayout", i);
            if ("About".contentEquals(String.valueOf(item.getContentDescription()))) {
                item.performClick();
                break;
            }
        }
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof AboutActivity));
        assertTrue(d.dump(), d.screenText().contains("Version 2.3.0.400"));
        d.tap("btn_about_check_update");
        assertTrue(d.dump(), d.waitFor(10000, () -> d.screenText().contains("Bug fixes and a faster home page.")));
    }
}
