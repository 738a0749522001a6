/*
 * Covers the update flow end to end and one dialog rule. The first test logs in through the login
 * screen and waits for Main to show the release note from the update server. It taps the dialog's
 * right button and then expects an ACTION_VIEW intent with the package-archive type, a
 * cached-download flag and a request for the package file. The second test builds a forced
 * UpdateInfo from JSON and checks that the dialog it shows cannot be cancelled.
 */
package com.zenlavex.homemate.update;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;

import com.google.gson.Gson;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.prefs.DownloadFlagPrefs;
import com.zenlavex.homemate.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A15: after login Main offers the newer version the update server names; "update now" downloads
 * the package, checks its MD5 and hands it to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void updateNowDownloadsChecksAndInstallsThePackage() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before login, so install requests are already allowed when the flow reaches the
        // installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ScreenDriver d = new ScreenDriver();
        d.start(LoginActivity.class, null);
        d.type("userName_et", "alice@home.test");
        d.type("password_et", "homemate123");
        d.tap("login_btn");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.current() instanceof MainActivity
                && d.screenText().contains("Bug fixes and a faster home page.")));

        // dialog_right is the update-now button of the offered dialog.
        d.tap("dialog_right");
        assertTrue(d.dump(), d.waitFor(20000, () -> d.othersStarted().stream()
                .anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()))));
        // The last intent started outside the app is taken as the installer hand-off.
        Intent install = d.othersStarted().get(d.othersStarted().size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("23000500_app-update.apk"));
        assertTrue(DownloadFlagPrefs.isDownloadCached(app));
        // Records under -1 carry a path field, and one of them must be the package download.
        assertTrue(servers.received(-1).stream().anyMatch(r -> "/file/app-update.apk".equals(r.json.get("path").getAsString())));
    }

    @Test
    public void aForcedUpdateWithItsOwnTextCannotBeSkipped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson's lenient parsing accepts the unquoted keys and single quotes. remindType 1 with no
        // window makes this update forced.
        UpdateInfo forced = new Gson().fromJson("{id:'forced',status:1,version:99999999,remindType:1,"
                + "content:'Security fix.'}", UpdateInfo.class);
        UpdateDialog.showUpdateDialog(activity, forced);
        // Runs the pending fragment transaction so the dialog can be found at once.
        activity.getFragmentManager().executePendingTransactions();
        // isCancelable false means a back press or an outside touch cannot dismiss the dialog.
        assertFalse(((DialogFragment) activity.getFragmentManager().findFragmentByTag("")).isCancelable());
    }
}
