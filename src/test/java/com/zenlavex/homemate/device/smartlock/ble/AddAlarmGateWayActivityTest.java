package com.zenlavex.homemate.device.smartlock.ble;

import android.widget.TextView;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;
import standin.lock.LockRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * E3: the lock's page offers to add its hub; the lock tells the hub is off Wi-Fi, so the user
 * picks a network the lock sees and gives its password, which the lock hands to the hub; the hub
 * then joins the family.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAlarmGateWayActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();
    private LockRadio radio;

    @Before
    public void setUp() throws Exception {
        SignedInFamily.signIn();
        radio = LockRadio.install("DOORLOCK-T1-WIFI");
    }

    @After
    public void tearDown() {
        radio.stop();
    }

    @Test
    public void givesHubWifiThroughLock() {
        screen.start(SmartLockActivity.class, SignedInFamily.deviceIntent("dev-lock"));
        screen.tap("dialog_left");
        screen.tap("iv_no_hub_tip");
        assertTrue(screen.waitFor(45000, () -> screen.current() instanceof AddAlarmGateWayActivity));
        screen.tap("nextButton");
        assertTrue(screen.waitFor(30000, () -> screen.current() instanceof BleSsidConfigActivity
                && "HomeNet".equals(((TextView) screen.find("wifiNameTextView", 0)).getText().toString())));
        screen.type("wifiPwdEditText", "homenet123");
        screen.tap("configStartButton");
        // Requires the lock page to be current and not finishing, so a page that is being closed
        // doesn't satisfy the wait.
        assertTrue(screen.waitFor(60000, () -> screen.current() instanceof SmartLockActivity
                && !screen.current().isFinishing()));
        assertEquals("1", radio.lock("DOORLOCK-T1-WIFI").value("hubOnWifi"));
        // The same hub uid must reach the server in the first cmd 215 request and appear on the
        // device the page holds, so the app and the server agree which hub the lock is on.
        assertEquals("a1b2c3d4e5f6", servers.received(215).get(0).json.get("uid").getAsString());
        assertEquals("a1b2c3d4e5f6", ((SmartLockActivity) screen.current()).getDevice().getUid());
        // The no-hub tip must disappear once the page knows the hub, which can come a little after
        // the page reopens.
        assertTrue(screen.waitFor(30000, () -> screen.find("iv_no_hub_tip", 0) == null));
    }
}
