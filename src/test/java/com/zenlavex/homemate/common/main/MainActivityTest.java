package com.zenlavex.homemate.common.main;

import android.view.View;
import android.widget.TabHost;

import com.google.gson.JsonObject;

import com.zenlavex.homemate.user.LoginActivity;
import com.zenlavex.homemate.user.UserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * A6: the Main shell builds its tabs from the data, points out a device of the account that is in no
 * family, marks the Me tab with a red dot when a newer app version exists, and logging out from the
 * user screen returns to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void tabsFromTheDataRedDotForANewVersionAndLogout() {
        // a Wi-Fi plug of the account that is in no family yet
        JsonObject plug = new JsonObject();
        plug.addProperty("deviceId", "dev-plug-new");
        plug.addProperty("deviceType", 43);
        plug.addProperty("uid", "acf0c0000009");
        servers.store().put("device", plug);
        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));
        assertTrue(d.dump(), d.waitFor(10000, () -> d.screenText().contains("Some of your devices are not in this family yet")));
        assertTrue(d.dump(), d.waitFor(10000, () -> {
            View meTabHint = d.find("icon_hint", 0);
            return meTabHint != null && "id|my_default".equals(meTabHint.getContentDescription());
        }));

        // the Me tab (Robolectric's TabHost takes no taps on its indicators)
        ((TabHost) d.current().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        d.settle(500);
        assertTrue(d.dump(), d.tap("iv_personal_user_layout"));
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof UserActivity));
        d.tap("btn_user_logout");
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof LoginActivity));
    }
}
