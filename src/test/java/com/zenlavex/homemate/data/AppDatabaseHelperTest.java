/*
 * Checks the rows a newly created database holds before anything is synced. The tab, tab-language,
 * app-setting, my-center and device-description tables are each read for the build's
 * AppConfig.AppConfig value. setUp drops the database first, so these rows can only come from
 * creating the schema and its seed data.
 */
package com.zenlavex.homemate.data;

import android.app.Application;

import com.zenlavex.homemate.bo.AppNaviTab;
import com.zenlavex.homemate.dao.AppMyCenterDao;
import com.zenlavex.homemate.dao.AppNaviTabDao;
import com.zenlavex.homemate.dao.AppNaviTabLanguageDao;
import com.zenlavex.homemate.dao.AppSettingDao;
import com.zenlavex.homemate.dao.DbTestSupport;
import com.zenlavex.homemate.dao.DeviceDescDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * A new database holds the seed data of the assets, under this build's factory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseHelperTest {

    @Before
    public void setUp() throws Exception {
        DbTestSupport.freshDatabase();
    }

    @Test
    public void seedDataGivesTheMainTabsAndTheAppSetting() {
        // Order matters as well as count: each index below is checked against one view id.
        List<AppNaviTab> tabs = new AppNaviTabDao().getAppNaviTabs(AppConfig.AppConfig, 1);
        assertEquals(4, tabs.size());
        assertEquals("id|home_default", tabs.get(0).getViewId());
        assertEquals("id|scene_default", tabs.get(1).getViewId());
        assertEquals("id|secure_default", tabs.get(2).getViewId());
        assertEquals("id|my_default", tabs.get(3).getViewId());
        // Tab names come from a separate language table keyed by tab id and language code.
        assertEquals("Me", new AppNaviTabLanguageDao().getAppNaviTabLanguage(tabs.get(3).getNaviTabId(), "en").getNaviName());

        assertNotNull(new AppSettingDao().getAppSetting(AppConfig.AppConfig, "Android"));
        assertFalse(new AppMyCenterDao().queryMyCenters(AppConfig.AppConfig, 1).isEmpty());
        // Device descriptions are seeded too: the model clothes_horse_model has device flag 1.
        assertEquals(1, new DeviceDescDao().queryByModel("clothes_horse_model").getDeviceFlag());
    }
}
