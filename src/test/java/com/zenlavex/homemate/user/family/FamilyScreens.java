/*
 * Shared login and navigation steps for the family tests; each step asserts its arrival with the
 * driver's dump as the message, so a failure shows the screen at the step that broke.
 */
package com.zenlavex.homemate.user.family;

import android.view.View;
import android.widget.TabHost;

import com.zenlavex.homemate.bo.AppMyCenter;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.user.LoginActivity;
import com.zenlavex.homemate.user.family.detailsnew.NewFamilyDetailsActivity;

import console.ScreenDriver;

import static org.junit.Assert.assertTrue;

/**
 * The way into the family screens: log in, open the Me tab and tap its family entry.
 */
public final class FamilyScreens {
    private FamilyScreens() {
    }

    /**
     * Starts at the login screen and returns once Main shows, waiting up to 20 s; it is also
     * called mid-test to log in again.
     */
    public static void signIn(ScreenDriver d, String user, String password) {
        d.start(LoginActivity.class, null);
        d.type("userName_et", user);
        d.type("password_et", password);
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));
    }

    public static void signInAndOpenDetails(ScreenDriver d, String user, String password) {
        signIn(d, user, password);
        // the Me tab (Robolectric's TabHost takes no taps on its indicators)
        ((TabHost) d.current().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // Waits for the first menu row before scanning; the scan stops at the first index that has
        // no row.
        assertTrue(d.dump(), d.waitFor(5000, () -> d.find("personalItemLayout", 0) != null));
        for (int i = 0; d.find("personalItemLayout", i) != null; i++) {
            View item = d.find("personalItemLayout", i);
            // Rows are matched by their AppMyCenter tag's view id, not by their text, so the
            // label's wording does not matter.
            if (item.getTag() instanceof AppMyCenter
                    && "id|family_manage".equals(((AppMyCenter) item.getTag()).getViewId())) {
                item.performClick();
                break;
            }
        }
        // If no row matched, nothing was clicked and this wait fails.
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof NewFamilyDetailsActivity));
    }
}
