package com.zenlavex.homemate.user;

import android.widget.TabHost;
import android.widget.TextView;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.prefs.LanguagePrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A10: personal settings -> language: the chosen language is saved and reported with the push token,
 * then the screen closes, and Main, still open, takes the language; a family added after it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void savesTheChosenLanguageAndReportsIt() {
        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));
        // the home tab is shown first
        assertTrue(d.dump(), d.waitFor(10000, () -> d.find("addDeviceImageView", 0) != null));
        ((TabHost) d.current().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        d.settle(500);
        d.tap("iv_personal_user_layout");
        d.tap("ll_user_setting");
        String settings = d.screenText();
        assertTrue(d.dump(), settings.contains("Settings") && settings.contains("Language")
                && settings.contains("Message settings"));
        d.tap("languageItemView");
        assertTrue(d.dump(), d.current() instanceof LanguageSettingActivity);

        servers.get().clearReceived();
        d.tap("rl_set_language_zh");
        assertTrue(d.dump(), d.tap("nav_right_text"));
        assertEquals("zh", servers.await(83, null).json.get("language").getAsString());
        // the screen closes (a first start in Chinese also shows the voice tips over it)
        assertTrue(d.dump(), d.waitFor(10000, () -> !(d.current() instanceof LanguageSettingActivity)));
        assertEquals("zh", LanguagePrefs.getLanguage(d.current()));

        // Main, left open below, shows its tabs and the Me menu in the chosen language
        while (!(d.current() instanceof MainActivity)) {
            d.back();
        }
        assertTrue(d.dump(), d.waitFor(5000, () -> d.screenText().contains("家庭管理")));
        assertEquals("首页", ((TextView) d.find("text", 0)).getText().toString());
        assertEquals("我的", ((TextView) d.find("text", 3)).getText().toString());

        // a new family then reaches only the shown views: Me -> family -> More -> create
        d.item("lv_personal", 0);
        d.tap("nav_right_text");
        d.item("title_list", 0);
        d.type("et_family_name", "Cabin");
        assertTrue(d.dump(), d.tap("btn_family_save"));
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof MainActivity
                && d.screenText().contains("Cabin")));
    }
}
