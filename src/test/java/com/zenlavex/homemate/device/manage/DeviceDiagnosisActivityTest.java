/*
 * Seeds the store with an offline Wi-Fi socket, built from copies of the existing socket's device,
 * gateway-bind and status rows under new ids, and sets the motion sensor's battery field to 15.
 * The diagnosis page must then list both, and the socket's row must open the fix-steps page. The
 * second test opens and closes the page, then reads the listener collections of the two report
 * managers through reflection to check that the destroyed page is in neither.
 */
package com.zenlavex.homemate.device.manage;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.home.HomeScreen;
import com.zenlavex.homemate.model.OoReportManager;
import com.zenlavex.homemate.model.PropertyReportManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collection;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * B11: the diagnosis page lists a sensor's low battery with its level and an offline Wi-Fi device; the
 * device's row opens the fix-it steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class DeviceDiagnosisActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void anOfflineDeviceLeadsToItsFixSteps() {
        // A Wi-Fi socket of the family that is offline.
        JsonObject socket = servers.store().row("device", "dev-socket").deepCopy();
        // The copy keeps the dev-socket row itself unchanged while the new device takes its own
        // id.
        socket.addProperty("deviceId", "dev-coco");
        socket.addProperty("deviceName", "Wifi socket");
        socket.addProperty("deviceType", 43);
        // The same uid on the device, bind and status rows ties the three together.
        socket.addProperty("uid", "accf23c0c001");
        servers.store().put("device", socket);
        JsonObject bind = servers.store().row("userGatewayBind", "bind-4").deepCopy();
        bind.addProperty("bindId", "bind-coco");
        bind.addProperty("uid", "accf23c0c001");
        servers.store().put("userGatewayBind", bind);
        JsonObject status = servers.store().find("deviceStatus", "deviceId", "dev-socket").deepCopy();
        status.addProperty("statusId", "st-coco");
        status.addProperty("deviceId", "dev-coco");
        status.addProperty("uid", "accf23c0c001");
        // Online 0 is what makes the copied socket offline.
        status.addProperty("online", 0);
        servers.store().put("deviceStatus", status);
        // The motion sensor's battery is at 15 %.
        JsonObject motion = servers.store().find("deviceStatus", "deviceId", "dev-motion");
        // value4 holds the battery level, which the page must show as "15%".
        motion.addProperty("value4", 15);
        servers.store().put("deviceStatus", motion);
        HomeScreen.open(screen);
        screen.start(DeviceDiagnosisActivity.class, null);
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Wifi socket")));
        String text = screen.screenText();
        assertTrue(text, text.contains("Motion sensor") && text.contains("15%"));

        View row = null;
        // The loop stops at the first match, or when find returns null for the next index.
        for (int i = 0; row == null && screen.find("tv_hub_name", i) != null; i++) {
            TextView name = (TextView) screen.find("tv_hub_name", i);
            // endsWith rather than equals lets the label carry text before the device name.
            row = name.getText().toString().endsWith("Wifi socket") ? (View) name.getParent() : null;
        }
        assertNotNull(row);
        // The loop climbs to the direct child of the list, so the click lands on the list item
        // rather than on an inner view.
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DeviceDiagnosisInfoActivity));
        assertTrue(screen.screenText().contains("Check that the device has power"));
    }

    @Test
    public void aClosedPageHearsNoMoreReports() throws Exception {
        SignedInFamily.signIn();
        Activity page = screen.start(DeviceDiagnosisActivity.class, null);
        screen.back();
        // Both checks mean something only once the page has been destroyed.
        assertTrue(screen.waitFor(5000, page::isDestroyed));

        assertFalse(listeners(PropertyReportManager.getInstance(page), "newPropertyListeners").contains(page));
        assertFalse(listeners(OoReportManager.getInstance(page), "listeners").contains(page));
    }

    /**
     * Reads a private field by name, so it throws if the manager has no such field, and the cast
     * expects a Collection.
     */
    private static Collection<?> listeners(Object manager, String name) throws Exception {
        Field field = manager.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Collection<?>) field.get(manager);
    }
}
