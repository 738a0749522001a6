/*
 * Tests the device-type picker reached from the curtain's settings on the home screen. Picking
 * grid item 5 sends a type change (cmd 14) of 118 and leads to the custom box's key editor. A
 * renamed key is sent (cmd 64) and stored, and picking the box again goes straight to its keys.
 * Other tests check three things: the grid offers type 118 when the hub's gateway row says v3.2.0;
 * a type whose change failed is sent again on a second pick; and a closed key editor is no longer
 * in LoadTableManager's listener list.
 */
package com.zenlavex.homemate.device.bind;

import android.app.Activity;
import android.content.Context;
import android.widget.AdapterView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.home.HomeScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collection;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * B10: from the curtain's settings page, a curtain motor made a custom control box (cmd 14, type 118) goes on to its keys; a
 * renamed key is saved on the server (cmd 64) and shown when the box is picked again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class SelectDeviceTypeActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void aCustomBoxGetsItsKeysNamed() {
        HomeScreen.open(screen);
        HomeScreen.openSettings(screen, "Curtain");
        assertTrue(screen.tap("civ_device_type"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof SelectDeviceTypeActivity));

        assertTrue(screen.item("type_gv", 5));
        // The filter j -> true takes the first cmd 14 received, and grid position 5 must send type
        // 118.
        assertEquals(118, servers.await(14, j -> true).json.get("deviceType").getAsInt());
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof EditCustomBoxKeyActivity));
        // Stop is one of the box's key names, so seeing it means the key list has loaded before a
        // name is typed.
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Stop")));

        // The new name goes into the first et_key_name field. Both the first entry of the saved
        // list and the stored row with command open must carry it.
        assertTrue(screen.type("et_key_name", "Up"));
        assertTrue(screen.tap("nav_right_text"));
        JsonArray saved = servers.await(64, j -> true).json.getAsJsonArray("deviceIrList");
        assertEquals("Up", saved.get(0).getAsJsonObject().get("keyName").getAsString());
        // Waits for the server's stored deviceIr row itself, not just the request, before the
        // editor is checked as closed.
        servers.awaitStored("deviceIr", "command", "open", "keyName", "Up");
        assertTrue(screen.waitFor(5000, () -> !(screen.current() instanceof EditCustomBoxKeyActivity)));

        // picked again, the box's keys open at once with the new name
        assertTrue(screen.tap("civ_device_type"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof SelectDeviceTypeActivity));
        assertTrue(screen.item("type_gv", 5));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof EditCustomBoxKeyActivity
                && screen.screenText().contains("Up")));
    }

    @Test
    public void aHubOnExactly320OffersTheCustomBox() {
        // The hub's row is edited in the server store before the home screen is opened, so the app
        // sees v3.2.0 from the start.
        JsonObject hub = servers.store().row("gateway", "gw-hub");
        hub.addProperty("softwareVersion", "v3.2.0");
        servers.store().put("gateway", hub);
        HomeScreen.open(screen);
        HomeScreen.openSettings(screen, "Curtain");
        assertTrue(screen.tap("civ_device_type"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof SelectDeviceTypeActivity));
        // The grid's adapter must report 118 as the id of position 5, the same spot that the first
        // test picks.
        assertEquals(118, ((AdapterView<?>) screen.find("type_gv", 0)).getAdapter().getItemId(5));
    }

    @Test
    public void aTypeTheServerRefusedIsAskedForAgain() {
        HomeScreen.open(screen);
        HomeScreen.openSettings(screen, "Curtain");
        assertTrue(screen.tap("civ_device_type"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof SelectDeviceTypeActivity));
        // Deleting the curtain from the server store after the picker has opened makes the type
        // change fail, and a toast is expected.
        servers.store().delete("device", "dev-curtain");
        assertTrue(screen.item("type_gv", 0));
        assertTrue(screen.waitFor(5000, () -> screen.toast() != null));

        // picked again, the type the server never took is asked for again
        assertTrue(screen.item("type_gv", 0));
        // Two cmd 14 requests in total: the first pick's and the second's. The second pick sends
        // the same type again instead of treating it as already set.
        StandInsRule.await(() -> servers.received(14).size() == 2, "the type asked for again");
    }

    @Test
    public void keysReadAgainLeaveNoListenerBehind() throws Exception {
        // The key editor is opened directly here, so deviceIntent needs the signed-in family's
        // devices in the local database.
        SignedInFamily.signIn();
        // the box's keys were made on another phone: this one has none of them yet
        for (String command : new String[]{"open", "stop", "close"}) {
            JsonObject key = new JsonObject();
            key.addProperty("deviceId", "dev-curtain");
            key.addProperty("uid", "a1b2c3d4e5f6");
            key.addProperty("command", command);
            key.addProperty("keyName", command.equals("stop") ? "Stop" : command);
            // Three key rows are added for dev-curtain. Only stop is given a capitalised name,
            // which the screen check below looks for.
            servers.store().put("deviceIr", key);
        }
        Activity keys = screen.start(EditCustomBoxKeyActivity.class, SignedInFamily.deviceIntent("dev-curtain"));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Stop")));
        screen.back();
        // The editor must be fully destroyed before the listener list is read.
        assertTrue(screen.waitFor(5000, keys::isDestroyed));

        Context app = RuntimeEnvironment.getApplication();
        // loadTableListeners is private, so it is read by reflection. A destroyed editor still in
        // it would stay reachable from the manager's instance.
        Field listeners = LoadTableManager.class.getDeclaredField("loadTableListeners");
        listeners.setAccessible(true);
        assertFalse(((Collection<?>) listeners.get(LoadTableManager.getInstance(app))).contains(keys));
    }
}
