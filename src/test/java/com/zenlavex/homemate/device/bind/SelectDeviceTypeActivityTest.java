package com.zenlavex.homemate.device.bind;

import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.home.HomeScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B10: from the curtain's settings page, a curtain motor made a custom control box (cmd 14, type 118) goes on to its keys; a
 * renamed key is saved on the server (cmd 64).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class SelectDeviceTypeActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void aCustomBoxGetsItsKeysNamed() {
        String[] commands = {"open", "stop", "close"};
        for (String command : commands) {
            JsonObject key = new JsonObject();
            key.addProperty("deviceIrId", "ir-curtain-" + command);
            key.addProperty("deviceId", "dev-curtain");
            key.addProperty("command", command);
            key.addProperty("keyName", command);
            key.addProperty("uid", "a1b2c3d4e5f6");
            servers.store().put("deviceIr", key);
        }
        HomeScreen.open(screen);
        HomeScreen.openSettings(screen, "Curtain");
        assertTrue(screen.tap("civ_device_type"));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof SelectDeviceTypeActivity));

        assertTrue(screen.item("type_gv", 5));
        assertEquals(118, servers.await(14, j -> true).json.get("deviceType").getAsInt());
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof EditCustomBoxKeyActivity));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("stop")));

        EditText up = findEditText("open");
        up.setText("Up");
        screen.settle(100);
        assertTrue(screen.tap("nav_right_text"));
        JsonArray saved = servers.await(64, j -> true).json.getAsJsonArray("deviceIrList");
        assertEquals("Up", saved.get(0).getAsJsonObject().get("keyName").getAsString());
        servers.awaitStored("deviceIr", "deviceIrId", "ir-curtain-open", "keyName", "Up");
        assertTrue(screen.waitFor(5000, () -> !(screen.current() instanceof EditCustomBoxKeyActivity)));
    }

    private EditText findEditText(String text) {
        android.view.ViewGroup keys = (android.view.ViewGroup) screen.find("ll_custom_key", 0);
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (keys.getChildAt(i) instanceof EditText && text.contentEquals(((EditText) keys.getChildAt(i)).getText())) {
                return (EditText) keys.getChildAt(i);
            }
        }
        return null;
    }
}
