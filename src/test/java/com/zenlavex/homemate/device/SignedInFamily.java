package com.zenlavex.homemate.device;

import android.content.Intent;

import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.model.login.LoginManager;
import com.zenlavex.homemate.model.login.LoginParam;

import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.StandInsRule;

/**
 * Area C's tests start signed in: alice signs in through the app's login, which loads her family's
 * devices from the cloud stand-in; a device page is then opened as the home page opens it.
 */
public final class SignedInFamily {
    private SignedInFamily() {
    }

    public static void signIn() {
        LoginManager.getInstance(RuntimeEnvironment.getApplication()).login(
                LoginParam.getLoginServerParam("alice@home.test", StandIns.md5("homemate123"), null, false));
        StandInsRule.await(() -> DeviceDao.getInstance().getDeviceById("dev-allone") != null
                && DeviceDao.getInstance().getDeviceById("dev-hope") != null, "the family's devices");
    }

    /**
     * The intent a device's page is opened with (ActivityStateUtil.openDeviceActivity).
     */
    public static Intent deviceIntent(String deviceId) {
        return new Intent().putExtra("device", DeviceDao.getInstance().getDeviceById(deviceId));
    }
}
