package com.zenlavex.homemate.common.ad;


import android.view.View;
import android.widget.TabHost;

import com.zenlavex.homemate.bo.AppMyCenter;
import com.zenlavex.homemate.common.launch.LaunchActivity;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.user.AppWebViewActivity;
import com.zenlavex.homemate.user.LoginActivity;
import com.zenlavex.homemate.user.store.StoreActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A18: with ads switched on in the server's app settings, Main fetches the start-page ad for the
 * user and the Me menu shows the server's ad entry; the next start shows the start-page ad with a skip
 * countdown, and tapping it reports the click and opens the store over Main.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void fetchesTheAdThenShowsItOnTheSplashAndOpensTheStore() throws InterruptedException {
        ScreenDriver d = new ScreenDriver();
        d.start(LaunchActivity.class, null);
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof LoginActivity));
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));
        assertTrue(d.dump(), d.waitFor(15000,
                () -> servers.get().received().stream().anyMatch(r -> "/getAdvInfo".equals(jsonPath(r)))));
        assertTrue(d.waitFor(5000, () -> AdInfoStore.loadAdInfo(d.current(), UserPrefs.getCurrentUserId(d.current())) != null));

        // the Me menu's ad, from the server's configuration, opens its page
        ((TabHost) d.current().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        assertTrue(d.dump(), d.waitFor(5000, () -> adRow(d) != null));
        adRow(d).performClick();
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof AppWebViewActivity));
        assertEquals(servers.get().httpBase() + "/file/guide.html", d.current().getIntent().getStringExtra("webURL"));
        d.back();

        d.start(LaunchActivity.class, null);
        // the splash gives the image 5 s of app time; let that time creep while the image loads
        for (int i = 0; i < 1500 && d.find("iv_launch_ad", 0) == null; i++) {
            ScreenDriver.step(1);
            Thread.sleep(20);
        }
        assertTrue(d.dump(), d.find("iv_launch_ad", 0) != null);
        ScreenDriver.step(1100);
        assertTrue(d.dump(), d.screenText().contains("Skip 2"));
        d.tap("iv_launch_ad");
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof StoreActivity));
        assertTrue(d.waitFor(5000, () -> servers.get().received().stream().anyMatch(r -> "/uploadAdvClick".equals(jsonPath(r)))));
        assertEquals(MainActivity.class.getName(), previousScreen(d));
    }

    /** The Me menu's row of an "ad|..." entry, when shown. */
    private static View adRow(ScreenDriver d) {
        for (int i = 0; d.find("personalItemLayout", i) != null; i++) {
            View item = d.find("personalItemLayout", i);
            if (item.getTag() instanceof AppMyCenter && ((AppMyCenter) item.getTag()).getViewId().startsWith("ad|")) {
                return item;
            }
        }
        return null;
    }

    private static String jsonPath(standin.StandIns.Received r) {
        return r.json.has("path") ? r.json.get("path").getAsString() : "";
    }

    private static String previousScreen(ScreenDriver d) {
        d.back();
        return d.current().getClass().getName();
    }
}
