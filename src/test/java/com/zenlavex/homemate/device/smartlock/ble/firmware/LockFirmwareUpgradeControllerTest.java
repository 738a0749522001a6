package com.zenlavex.homemate.device.smartlock.ble.firmware;

import android.widget.TextView;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;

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
 * E10: the lock's settings offer the server's newer Bluetooth firmware; the app downloads it, sends
 * it to the lock, waits for the lock to restart and tells the server the versions it now runs.
 */
@RunWith(RobolectricTestRunner.class)
public class LockFirmwareUpgradeControllerTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();
    private LockRadio radio;

    @Before
    public void setUp() throws Exception {
        SignedInFamily.signIn();
        radio = LockRadio.install("DOORLOCK-T1");
    }

    @After
    public void tearDown() {
        radio.stop();
    }

    @Test
    public void upgradesBleFirmware() {
        screen.start(BaseDeviceSettingActivity.class, SignedInFamily.deviceIntent("dev-lock"));
        // Each dialog_right is waited for before the tap because the next dialog may not be shown
        // yet; the same id is used for both dialogs.
        assertTrue(screen.waitFor(5000, () -> screen.find("dialog_right", 0) != null));
        screen.tap("dialog_right");
        assertTrue(screen.waitFor(5000, () -> screen.find("dialog_right", 0) != null));
        screen.tap("dialog_right");
        // The 120000 ms limit, the longest in these tests, leaves room for the download, the
        // transfer to the lock and its restart.
        assertTrue(screen.waitFor(120000, () -> !servers.received(301).isEmpty()));
        assertEquals("v1.3.0", radio.lock("DOORLOCK-T1").value("bleVersion"));
        // awaitStored waits until the gateway row of aabbccddee01 holds v1.3.0; the page is only
        // checked to contain "1.3.0", so any prefix on the label doesn't matter.
        servers.awaitStored("gateway", "uid", "aabbccddee01", "softwareVersion", "v1.3.0");
        assertTrue(screen.waitFor(10000, () -> ((TextView) screen.find("tvNowVersion", 0)).getText().toString()
                .contains("1.3.0")));
    }
}
