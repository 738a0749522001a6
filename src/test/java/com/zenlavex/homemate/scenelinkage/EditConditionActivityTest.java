package com.zenlavex.homemate.scenelinkage;

import com.zenlavex.homemate.message2.ConnectionManager;
import android.content.Intent;

import com.google.gson.JsonObject;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * F5: a new automation gets a door sensor condition and a light action; saving adds it on the
 * server (cmd 164) with both.
 */
@RunWith(RobolectricTestRunner.class)
public class EditConditionActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    /** The app's connections are process-wide: closed so the next test connects to its own stand-ins. */
    @After
    public void disconnect() {
        ConnectionManager.closeAll();
    }

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void savesANewAutomation() {
        screen.start(IntelligentSceneManagerActivity.class, new Intent().putExtra("scene_type", 2));
        screen.type("et_scene_name", "Door light");
        screen.tap("tv_add_condition");
        pick(screen, RuntimeEnvironment.getApplication().getString(
                com.zenlavex.homemate.util.LinkageUtils.getSceneConditionText(3)));
        pick(screen, "Door sensor");
        screen.tap("tv_add_action");
        pick(screen, "Device");
        pick(screen, "Socket");
        screen.item("lv_action", 1);
        screen.tap("nav_right_text");

        StandIns.Received add = servers.await(164, j -> "Door light".equals(j.get("linkageName").getAsString()));
        assertEquals("dev-door", add.json.getAsJsonArray("linkageConditionList").get(0).getAsJsonObject()
                .get("deviceId").getAsString());
        JsonObject output = add.json.getAsJsonArray("linkageOutputList").get(0).getAsJsonObject();
        assertEquals("dev-socket", output.get("deviceId").getAsString());
        assertEquals("off", output.get("order").getAsString());
        assertTrue(screen.waitFor(5000, () -> !(screen.current() instanceof IntelligentSceneManagerActivity)));
        assertEquals("family-home", servers.store().find("linkage", "linkageName", "Door light").get("familyId").getAsString());
    }
}
