/*
 * Signs a user in, then makes the stored data version read as 22000000 while the installed version
 * is 23000400. The splash screen must then open the login screen even though the user is already
 * signed in.
 */
package com.zenlavex.homemate.common.launch;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.prefs.AppPrefs;
import com.zenlavex.homemate.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The version gate of the start: a logged-in user whose data was stored by a version without
 * families (below 23000300) is sent to log in again.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchUpgradeTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void anUpgradeFromAVersionWithoutFamiliesAsksForANewLogin() {
        Application app = RuntimeEnvironment.getApplication();
        SignedInFamily.signIn();
        // The app reads versionCode from this shared package info, so changing the field changes
        // the version the app sees.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 22000000;
        // The data version is saved while versionCode reads 22000000, which is below the 23000300
        // gate.
        AppPrefs.saveAppDataVersion(app);
        // The installed version is then raised above the gate, so the start sees an upgrade from a
        // version without families.
        info.versionCode = 23000400;

        ScreenDriver d = new ScreenDriver();
        d.start(LaunchActivity.class, null);
        // The gate applies despite the sign-in above, so the splash ends on the login screen and
        // not on Main.
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof LoginActivity));
    }
}
