/*
 * Binds and then unbinds WeChat for an account logged in by email. The WeChat key is saved into
 * the stored app setting, and a broadcast plus an idle main looper make the app reread it before
 * any screen starts. A package registered under WeChat's name makes WeChat look installed, and
 * SignedInWeChat supplies the signed-in WeChat user. Each bind step is checked both on screen and
 * in the servers' store.
 */
package com.zenlavex.homemate.user;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;

import com.zenlavex.homemate.bo.AppSetting;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.AppSettingDao;
import com.zenlavex.homemate.data.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A9: the user's linked accounts (WeChat shows when its key is set and WeChat is installed): WeChat is
 * bound with the account signed in on WeChat, then unbound again (the account keeps its email, so
 * unbinding is allowed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignedInWeChat.class)
public class UserThirdActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bindsAndUnbindsWeChat() {
        AppSettingDao settings = new AppSettingDao();
        // Reads the Android app setting row, sets a two-part value joined by a bar, and saves the
        // row back.
        AppSetting setting = settings.getAppSetting(AppConfig.AppConfig, "Android");
        setting.setWechatAuth("wx-app-key|wx-app-secret");
        settings.saveBo(setting);
        // Idling the main looper delivers the broadcast at once, so the reread happens before
        // LoginActivity starts.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("init_appsetting"));
        shadowOf(Looper.getMainLooper()).idle();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers a package under WeChat's package name with the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Map<String, String> wx = new HashMap<>();
        wx.put("uid", "wx-alice");
        wx.put("name", "Alice WX");
        wx.put("accessToken", "wx-token");
        // Set before the first screen, so every WeChat platform call in the test gets this
        // account.
        SignedInWeChat.account = wx;

        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity));
        ((TabHost) d.current().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        d.settle(500);
        d.tap("iv_personal_user_layout");
        d.tap("ll_user_third");
        d.tap("weChatRelativeLayout");
        assertTrue(d.dump(), d.current() instanceof UserThirdInfoActivity);

        d.tap("bindChangeButton");
        // The bind request carries the uid of the signed-in WeChat account.
        servers.await(122, j -> "wx-alice".equals(j.get("thirdUserId").getAsString()));
        // Both must hold at once: the servers have stored the link and the screen shows the WeChat
        // name.
        assertTrue(d.dump(), d.waitFor(10000,
                () -> servers.store().find("thirdAccount", "thirdId", "wx-alice") != null && d.screenText().contains("Alice WX")));
        // The stored link belongs to the logged-in account.
        assertEquals("user-alice", servers.store().find("thirdAccount", "thirdId", "wx-alice").get("userId").getAsString());

        // With the link in place, the same button now unbinds.
        d.tap("bindChangeButton");
        // Any request of this kind counts; the stored link is then expected to disappear.
        servers.await(126, null);
        assertTrue(d.dump(), d.waitFor(10000, () -> servers.store().find("thirdAccount", "thirdId", "wx-alice") == null));
        assertNull(servers.store().find("thirdAccount", "thirdId", "wx-alice"));
    }
}
