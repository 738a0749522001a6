/*
 * Tests three ways into adding a device. From home, the add button opens the category list; the
 * item at index 2 leads to a product list, its first product opens the Zigbee add page, and Next
 * must send request 5 of type open, after which the join page lists the joined sensor. The second
 * test empties the device table, logs in under the Chinese locale, and gives the scanner a device
 * link, expecting the Zigbee add page for the motion sensor. The third tries two codes on the
 * music add page and expects each refused by the same toast.
 */
package com.zenlavex.homemate.device.manage.add;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.HopeMusic.AddMusicActivity;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.home.HomeScreen;
import com.zenlavex.homemate.prefs.AppFlagPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B8: the home page's "+" lists the product categories; a category lists its products; a Zigbee
 * sensor's Next opens the hub's join mode (cmd 5) and the sensor that joins is listed. A scanned
 * device code opens that device's add screen. A music player's code that is not the player's is
 * refused on its add screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class DeviceAddListActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void theAddButtonLeadsToASensorThatJoinsTheHub() {
        HomeScreen.open(screen);
        assertTrue(screen.tap("addDeviceImageView"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DeviceAddListActivity));
        assertTrue(screen.screenText().contains("Hub"));

        // Position 2 must be the category that holds the motion sensor.
        assertTrue(screen.item("lv_product_type", 2));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DeviceAddTwoPageActivity
                && screen.screenText().contains("Motion sensor")));
        assertTrue(screen.item("deviceListView", 0));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof ZigBeeDeviceAddActivity));
        assertTrue(screen.tap("nextButton"));
        servers.await(5, j -> "open".equals(j.get("type").getAsString()));
        // This wait is longer than the others because the sensor has to join after the open
        // request.
        assertTrue(screen.waitFor(8000, () -> screen.current() instanceof AddZigBeeActivity
                && screen.screenText().contains("Hall motion sensor")));
    }

    @Test
    @Config(qualifiers = "zh-rCN-" + HomeScreen.TALL)
    public void aScannedDeviceCodeOpensItsAddScreen() {
        // A family with no devices yet: its home page offers the scan (in Chinese).
        for (JsonObject device : servers.store().rows("device")) {
            servers.store().delete("device", device.get("deviceId").getAsString());
        }
        SignedInFamily.logIn();
        AppFlagPrefs.setFirstClicked(RuntimeEnvironment.getApplication()); // the voice tips were seen
        screen.start(MainActivity.class, null);
        assertTrue(screen.waitFor(10000, () -> screen.find("scanQRCodeAddDeviceText", 0) != null));
        assertTrue(screen.tap("scanQRCodeAddDeviceText"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof CaptureActivity));
        // The code is typed into the scanner page's edit field and confirmed with button1 rather
        // than read from a camera.
        screen.type("edit", "homemate://addDevice/sensor/motionsensor");
        assertTrue(screen.tap("button1"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof ZigBeeDeviceAddActivity));
        assertEquals("Motion sensor", ((TextView) screen.find("tv_device_type_name", 0)).getText().toString());
    }

    @Test
    public void aMusicCodeThatIsNotThePlayersIsRefused() {
        SignedInFamily.signIn();
        screen.start(AddMusicActivity.class, null);
        // One code is plain text and the other is JSON holding only a serial; both must be
        // refused.
        for (String code : new String[]{"hello world", "{\"deviceSN\":\"SN1\"}"}) {
            screen.type("musicCodeEditText", code);
            assertTrue(screen.tap("bindButton"));
            assertTrue(screen.waitFor(3000, () -> "Give the player's code".equals(screen.toast())));
            // Clearing the toasts keeps the next round from matching the previous round's toast.
            ShadowToast.reset();
        }
        // A refused code must leave the add page open.
        assertTrue(screen.current() instanceof AddMusicActivity);
    }
}
