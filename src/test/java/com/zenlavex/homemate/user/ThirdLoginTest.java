package com.zenlavex.homemate.user;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenlavex.homemate.bo.AppSetting;
import com.zenlavex.homemate.dao.AppSettingDao;
import com.zenlavex.homemate.data.AppConfig;
import com.zenlavex.homemate.data.ErrorMessageResolver;
import com.zenlavex.homemate.user.family.join.FamilyJoinActivity;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A3: on a Chinese phone the WeChat button shows once the app settings carry a WeChat key and WeChat
 * is installed. Without a WeChat sign-in the attempt fails; with one, an unknown WeChat account is
 * registered as a new account and, having no family, lands on the join-a-family screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = SignedInWeChat.class)
public class ThirdLoginTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void weChatLoginFailsWhenNotSignedInAndRegistersAnUnknownAccount() {
        AppSettingDao settings = new AppSettingDao();
        AppSetting setting = settings.getAppSetting(AppConfig.AppConfig, "Android");
        setting.setWechatAuth("wx-app-key|wx-app-secret");
        settings.saveBo(setting);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("init_appsetting"));
        shadowOf(Looper.getMainLooper()).idle();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);

        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        assertTrue(d.dump(), d.tap("wechat_login"));
        assertEquals(ErrorMessageResolver.getMessage(app, 1), d.toast());

        Map<String, String> carol = new HashMap<>();
        carol.put("uid", "wx-carol");
        carol.put("name", "Carol");
        carol.put("accessToken", "wx-token");
        SignedInWeChat.account = carol;
        d.tap("wechat_login");
        assertEquals(1, servers.await(123, j -> "wx-carol".equals(j.get("thirdAccount").getAsString()))
                .json.get("registerType").getAsInt());
        // the location permission it asks for before registering is allowed on the way
        assertTrue(d.dump(), d.waitFor(10000, () -> !servers.received(121).isEmpty()));
        // the login that follows loads the new account's data (a lost page is asked again within the
        // load's 60 s)
        assertTrue(d.dump(), d.waitFor(60000, () -> d.current() instanceof FamilyJoinActivity));
        assertEquals("wx-carol", servers.store().find("thirdAccount", "thirdId", "wx-carol").get("thirdId").getAsString());
    }
}
