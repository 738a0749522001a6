/*
 * Signs in, opens the main page on the scene tab, passes the slide tip and adds a scene named
 * Night. A curtain action with a delay and a security-mode action are picked, and the scene is
 * saved. Once the cmd 194 save request arrives, the binds of that scene are read back from the
 * server store, keyed by deviceId, and their command and delay are checked.
 */
package com.zenlavex.homemate.device.bind;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.control.Curtain2SelectActionActivity;
import com.zenlavex.homemate.smartscene.SceneSlideTipActivity;
import com.zenlavex.homemate.smartscene.SmartSceneFragment;
import com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivity;
import com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivityTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B18: in the scene editor (Scene tab, +) a device's action comes from its action screen, the
 * action's delay from the delay picker and a security mode from the security picker; the saved
 * scene holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectDelayTimeActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void theEditorTakesThePickedActionAndDelay() {
        SignedInFamily.signIn();
        screen.start(MainActivity.class, new Intent().putExtra("selectMainTab", SmartSceneFragment.class.getName()));
        // The scene tab first shows a tip page, which must be tapped away before the add button
        // can be reached.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof SceneSlideTipActivity));
        screen.tap("tv_scene_slide_tip");
        screen.tap("add_iv");
        // screen.dump() is the failure message, so a wrong page is described in the report.
        assertTrue(screen.dump(), screen.current() instanceof IntelligentSceneManagerActivity);
        screen.type("et_scene_name", "Night");
        screen.tap("tv_add_action");
        screen.item("select_dialog_listview", 0); // a device's action
        IntelligentSceneManagerActivityTest.pick(screen, "Curtain");
        assertTrue(screen.dump(), screen.current() instanceof Curtain2SelectActionActivity);
        // The third row of the curtain's actions is the one expected to be saved as close.
        screen.item("lv_action", 2);
        screen.tap("bind_delay_tv");
        // The twelfth row of the delay list is the one expected to be saved as delayTime 300.
        assertTrue(screen.dump(), screen.item("lv_media_type", 11));
        assertTrue(screen.dump(), screen.screenText().contains("Curtain"));
        screen.tap("tv_add_action");
        screen.item("select_dialog_listview", 1); // a security mode
        screen.item("lv_security_model", 0);
        screen.tap("nav_right_text");

        servers.await(194, null);
        // The store is read only after the editor has closed, which shows the app handled the save
        // reply.
        assertTrue(screen.waitFor(5000, () -> !(screen.current() instanceof IntelligentSceneManagerActivity)));
        // The scene's number links it to its bind rows, and rows of other scenes are skipped.
        // Keying by deviceId keeps one row per device, the last one seen.
        String sceneNo = servers.store().find("scene", "sceneName", "Night").get("sceneNo").getAsString();
        Map<String, JsonObject> binds = new HashMap<>();
        for (JsonObject row : servers.store().rows("sceneBind")) {
            if (sceneNo.equals(row.get("sceneNo").getAsString())) {
                binds.put(row.get("deviceId").getAsString(), row);
            }
        }
        assertEquals("close", binds.get("dev-curtain").get("command").getAsString());
        assertEquals(300, binds.get("dev-curtain").get("delayTime").getAsInt());
        // The security mode is bound under the id family-home rather than a device's id.
        assertEquals("outside security", binds.get("family-home").get("command").getAsString());
    }
}
