package com.zenlavex.homemate.common.main;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.AppNaviTabDao;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * Main's tab bar when the app settings hold no tab rows: the four default tabs, built to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void withoutTabRowsTheFourDefaultTabsAreShown() {
        SignedInFamily.signIn();
        new AppNaviTabDao().delete("1=1", null);

        ScreenDriver d = new ScreenDriver();
        d.start(MainActivity.class, null);
        assertTrue(d.dump(), d.current() instanceof MainActivity);
        String screen = d.screenText();
        assertTrue(d.dump(), screen.contains("Home") && screen.contains("Scene") && screen.contains("Security")
                && screen.contains("Me"));
        // the bar was built to its end (the separate voice button is set up last)
        assertTrue(d.current().findViewById(R.id.iv_home_voice_tab).hasOnClickListeners());
    }
}
