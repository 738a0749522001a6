/*
 * Builds a new automation through the editor screens. The test names it, adds a temperature-sensor
 * condition, sets that condition in EditConditionActivity by placing two wheels, adds a socket
 * action and saves. It then reads the cmd 164 request for the condition's device, comparison and
 * value and the action's order. Last, it checks that the stored linkage belongs to family-home.
 */
package com.zenlavex.homemate.scenelinkage;

import android.content.Intent;

import com.google.gson.JsonObject;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivity;
import com.zenlavex.homemate.view.custom.wheelview.WheelView;

import org.junit.Before;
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
 * F5: a new automation gets a temperature condition, set in the condition editor to "below 20",
 * and a socket action; saving adds it on the server (cmd 164) with both.
 */
@RunWith(RobolectricTestRunner.class)
public class EditConditionActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void savesANewAutomation() {
        screen.start(IntelligentSceneManagerActivity.class, new Intent().putExtra("scene_type", 2));
        screen.type("et_scene_name", "Cool down");
        screen.tap("tv_add_condition");
        // The condition type is chosen by the app's own label for condition 8, so the test follows
        // that resource rather than a fixed string.
        pick(screen, RuntimeEnvironment.getApplication().getString(
                com.zenlavex.homemate.util.LinkageUtils.getSceneConditionText(8)));
        pick(screen, "Temperature sensor");
        // Tapping the first condition row is expected to open the condition editor.
        screen.item("lv_condition", 0);
        assertTrue(screen.dump(), screen.current() instanceof EditConditionActivity);
        // the wheels come to rest on "below" and 20 degrees (from -20)
        ((WheelView) screen.find("floor_wv", 0)).setSelection(1);
        ((WheelView) screen.find("room_wv", 0)).setSelection(40);
        // tap's boolean result is asserted, so a missing save button fails here with the screen
        // dump.
        assertTrue(screen.dump(), screen.tap("nav_right_text"));
        assertTrue(screen.dump(), screen.current() instanceof IntelligentSceneManagerActivity);
        screen.tap("tv_add_action");
        pick(screen, "Device");
        pick(screen, "Socket");
        // Row 1 of the action list is the socket action chosen.
        screen.item("lv_action", 1);
        screen.tap("nav_right_text");

        // The linkageName filter picks this automation's request out of any other cmd 164
        // requests.
        StandIns.Received add = servers.await(164, j -> "Cool down".equals(j.get("linkageName").getAsString()));
        JsonObject condition = add.json.getAsJsonArray("linkageConditionList").get(0).getAsJsonObject();
        assertEquals("dev-temp", condition.get("deviceId").getAsString());
        // On the value wheel, position 40 from -20 gives -20 + 40 = 20. Condition 4 is the value
        // expected for position 1 on the first wheel.
        assertEquals(4, condition.get("condition").getAsInt());
        assertEquals(20, condition.get("value").getAsInt());
        JsonObject output = add.json.getAsJsonArray("linkageOutputList").get(0).getAsJsonObject();
        assertEquals("dev-socket", output.get("deviceId").getAsString());
        // The saved socket action's order is off.
        assertEquals("off", output.get("order").getAsString());
        // Waiting for the editor to close shows the save has finished before the store is checked.
        assertTrue(screen.waitFor(5000, () -> !(screen.current() instanceof IntelligentSceneManagerActivity)));
        assertEquals("family-home", servers.store().find("linkage", "linkageName", "Cool down").get("familyId").getAsString());
    }
}
