package com.zenlavex.homemate.scenelinkage.familyMember;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivity;
import com.zenlavex.homemate.util.LinkageUtils;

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
 * F5/F6: an "at home" condition names Bob's phone, which the server lists for him (cmd 277); the
 * member screen's Save hands the conditions to the editor, which lists the condition once, and the
 * automation is added (cmd 164) with Bob's phone, whose name the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkageFamilyMemberListActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void savesAnAtHomeConditionForBobsPhone() {
        screen.start(IntelligentSceneManagerActivity.class, new Intent().putExtra("scene_type", 2));
        screen.type("et_scene_name", "Bob is home");
        screen.tap("tv_add_condition");
        pick(screen, RuntimeEnvironment.getApplication().getString(LinkageUtils.getSceneConditionText(38)));
        assertTrue(screen.dump(), screen.current() instanceof LinkageFamilyMemberListActivity);
        assertTrue(screen.dump(), screen.waitFor(5000, () -> memberRow("Bob") != null));
        memberRow("Bob").performClick();

        StandIns.Received phones = servers.await(277, null);
        assertEquals("user-bob", phones.json.get("userId").getAsString());
        assertTrue(screen.dump(), screen.waitFor(5000, () -> screen.screenText().contains("Bob's phone")));
        screen.item("select_dialog_listview", 0);
        screen.tap("button1");
        assertTrue(screen.dump(), screen.tap("nav_right_text"));
        assertTrue(screen.dump(), screen.current() instanceof IntelligentSceneManagerActivity);
        // one row for the condition, whatever the number of phones it names
        assertEquals(1, ((ListView) screen.find("lv_condition", 0)).getCount());

        screen.tap("tv_add_action");
        pick(screen, "Device");
        pick(screen, "Socket");
        screen.item("lv_action", 1);
        screen.tap("nav_right_text");
        StandIns.Received add = servers.await(164, j -> "Bob is home".equals(j.get("linkageName").getAsString()));
        JsonObject bobsPhone = null;
        for (JsonElement e : add.json.getAsJsonArray("linkageConditionList")) {
            if ("user-bob".equals(e.getAsJsonObject().get("authorizedId").getAsString())) {
                bobsPhone = e.getAsJsonObject();
            }
        }
        assertEquals("bob-phone-0001", bobsPhone.get("deviceId").getAsString());
        assertEquals(9, bobsPhone.get("condition").getAsInt());
        assertTrue(screen.waitFor(5000, () -> !(screen.current() instanceof IntelligentSceneManagerActivity)));
        // the server keeps the phone's name, which ticks Bob when the automation is reopened
        assertEquals("Bob's phone", servers.store().find("linkageCondition", "deviceId", "bob-phone-0001").get("uid").getAsString());
    }

    /** The member list's row whose title reads name. */
    private View memberRow(String name) {
        for (int i = 0; screen.find("tv_title", i) != null; i++) {
            TextView title = (TextView) screen.find("tv_title", i);
            if (name.contentEquals(title.getText())) {
                return (View) title.getParent();
            }
        }
        return null;
    }
}
