package com.zenlavex.homemate.device;

import android.content.Intent;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.core.message.ConnectionManager;
import com.zenlavex.homemate.dao.DaoSupport;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.data.AppDatabaseHelper;
import com.zenlavex.homemate.model.login.LoginCallback;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.LanguageUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.StandIns;
import standin.StandInsRule;

/**
 * The remote, light and music tests start signed in: alice signs in through the app's login, which loads her family's
 * devices from the cloud stand-in; a device page is then opened as the home page opens it.
 */
public final class SignedInFamily {
    private SignedInFamily() {
    }

    public static void signIn() {
        logIn();
        StandInsRule.await(() -> DeviceDao.getInstance().getDeviceById("dev-allone") != null
                && DeviceDao.getInstance().getDeviceById("dev-hope") != null, "the family's devices", 30000);
    }

    /**
     * alice's login through the app, whatever devices her family has.
     */
    public static void logIn() {
        logIn("alice@home.test", "homemate123");
    }

    /**
     * The login through the app of another stand-in account.
     */
    public static void logIn(String userName, String password) {
        freshStart();
        LoginManager login = LoginManager.getInstance(RuntimeEnvironment.getApplication());
        final int[] result = {-1};
        LoginCallback callback = r -> result[0] = r;
        login.addLoginListener(callback);
        login.login(LoginParam.getLoginServerParam(userName, StandIns.md5(password), null, false));
        StandInsRule.await(() -> result[0] != -1, "the login's result", 70000);
        login.removeLoginListener(callback);
    }

    /**
     * Each test starts with a new database, login and connections: they are process-wide (the login
     * keeps the first test's application), and each test's stand-ins run on other ports.
     */
    private static void freshStart() {
        ViHomeApplication.context = RuntimeEnvironment.getApplication();
        DaoSupport.releaseDatabase();
        try {
            Field instance = AppDatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field login = LoginManager.class.getDeclaredField("sInstance");
            login.setAccessible(true);
            login.set(null, null);
            // the language is read from this test's application (its locale)
            Field language = LanguageUtil.class.getDeclaredField("appContext");
            language.setAccessible(true);
            language.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ConnectionManager.init();
        // the last tap's time is of the previous test's clock
        ClickUtil.resetClickGuard();
    }

    /**
     * The intent a device's page is opened with (ActivityStateUtil.openDeviceActivity).
     */
    public static Intent deviceIntent(String deviceId) {
        return new Intent().putExtra("device", DeviceDao.getInstance().getDeviceById(deviceId));
    }
}
