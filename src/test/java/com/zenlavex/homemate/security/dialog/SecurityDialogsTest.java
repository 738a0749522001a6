/*
 * Checks the password lockout on door unlocking by calling the dialog helper directly on a bare
 * activity, with a callback that counts password errors in a field. Five wrong passwords use up
 * the per-family counter kept in the lock preferences. A sixth try is refused even with the right
 * password, and it sends nothing to the server. Moving the lock time back an hour lets the right
 * password through and restores the counter.
 */
package com.zenlavex.homemate.security.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.prefs.LockPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * F7's door unlock by the account password: five wrong tries lock it for an hour, during which even
 * the right password opens nothing; after the hour the right password unlocks the door (cmd 15).
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityDialogsTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    /**
     * A field rather than a local, because the anonymous callback must change it.
     */
    private int passwordErrors;

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void fiveWrongPasswordsLockTheDoorForAnHour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecurityDialogs dialogs = new SecurityDialogs();
        TextView tip = new TextView(activity);
        SecurityDialogApi.UnlockResultCallback callback = new SecurityDialogApi.UnlockResultCallback() {
            @Override
            public void onUnlockResult(String accountId, String lockId, int resultCode) {
            }

            @Override
            public void onPasswordError() {
                passwordErrors++;
            }
        };
        for (int i = 0; i < 5; i++) {
            dialogs.verifyPasswordUnlock(activity, "family-home", "aabbccddee01", "dev-lock", tip, "wrong", callback);
        }
        // Five wrong tries leave 0 remaining, yet only one error reached the callback across all
        // five.
        assertEquals(0, LockPrefs.getLockCount(activity, "family-home"));
        assertEquals(1, passwordErrors);

        dialogs.verifyPasswordUnlock(activity, "family-home", "aabbccddee01", "dev-lock", tip, "homemate123", callback);
        assertEquals(2, passwordErrors);
        // Gives any unlock request a second to reach the server before the test checks that none
        // arrived.
        new ScreenDriver().settle(1000);
        assertTrue(servers.received(15).isEmpty());

        // Setting the lock start to now minus 3600 seconds puts it a full hour in the past.
        LockPrefs.setLockTime(activity, "family-home", System.currentTimeMillis() / 1000 - 3600);
        dialogs.verifyPasswordUnlock(activity, "family-home", "aabbccddee01", "dev-lock", tip, "homemate123", callback);
        StandIns.Received unlock = servers.await(15, j -> "unlock door".equals(j.get("order").getAsString()));
        assertEquals("dev-lock", unlock.json.get("deviceId").getAsString());
        // A successful unlock sets the remaining tries back to the full 5.
        assertEquals(5, LockPrefs.getLockCount(activity, "family-home"));
    }
}
