/*
 * Checks RemoteControlActivity for the TV remote in two modes. Opened directly, a key press is
 * sent to the hub at once with its frequency and pulse data. Opened as a picker, from the scene
 * editor or with is_action set, a key becomes an Action instead: the scene saved afterwards
 * carries it in sceneBindList, the picked Action carries its key values, and in both cases
 * servers.received(15) must stay empty, which shows the hub was sent nothing.
 */
package com.zenlavex.homemate.device.magiccube;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivityTest.pick;
import static org.robolectric.Shadows.shadowOf;

/**
 * C6: a key of a library remote (the TV) is sent with its code from the IR library. C10: the scene
 * editor opens the same page to pick a key as an action, and the scene is saved with it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest {
    /**
     * Only the start of the pulse data is compared, so any code that begins with this pair passes.
     */
    private static final String VOLUME_UP = "9000,4500";
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void sendsTheKeysCode() {
        screen.start(RemoteControlActivity.class, SignedInFamily.deviceIntent("dev-tv"));
        screen.tap("irKeyButtonVolumeAdd");
        StandIns.Received sent = servers.await(15, j -> "ir control".equals(j.get("order").getAsString()));
        assertEquals("dev-tv", sent.json.get("deviceId").getAsString());
        assertEquals(38000, sent.json.get("freq").getAsInt());
        assertTrue(sent.json.get("pluseData").getAsString().startsWith(VOLUME_UP));
    }

    @Test
    public void picksAKeyAsASceneAction() {
        screen.start(IntelligentSceneManagerActivity.class, new Intent().putExtra("scene_type", 1));
        screen.type("et_scene_name", "Movie");
        screen.tap("tv_add_action");
        // pick is the scene editor test's own helper, reused so the same dialog choices are made
        // here.
        pick(screen, "Device");
        // devices with no action of their own (the blaster itself) are not offered
        ListAdapter offered = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        for (int i = 0; i < offered.getCount(); i++) {
            assertNotEquals("IR blaster", String.valueOf(offered.getItem(i)));
        }
        // Choosing TV opens RemoteControlActivity as a picker; tapping Power and going back hands
        // the key to the editor, whose list then shows TV.
        pick(screen, "TV");
        assertTrue(screen.current() instanceof RemoteControlActivity);
        screen.tap("irKeyButtonPower");
        screen.back();
        assertTrue(screen.current() instanceof IntelligentSceneManagerActivity);
        assertTrue(screen.screenText().contains("TV"));
        screen.tap("nav_right_text");

        // Only the first binding is checked, as the scene was given one action.
        JsonObject bind = servers.await(194, null).json.getAsJsonArray("sceneBindList").get(0).getAsJsonObject();
        assertEquals("dev-tv", bind.get("deviceId").getAsString());
        assertEquals("ir control", bind.get("order").getAsString());
        assertEquals(2001, bind.get("value1").getAsInt());
        assertEquals(1, bind.get("value2").getAsInt());
        assertTrue(bind.get("pluseData").getAsString().startsWith("9000,4500"));
        // An empty list shows the pick itself sent nothing; only the saved scene carries the key.
        assertEquals(0, servers.received(15).size());
    }

    @Test
    public void picksAKeyOfTheMoreKeysGridAsAnAction() {
        // With is_action true the page returns the key as an Action instead of sending it, which
        // the empty received list at the end confirms.
        Activity page = screen.start(RemoteControlActivity.class,
                SignedInFamily.deviceIntent("dev-tv").putExtra("is_action", true));
        // the grid under the pad holds the digits 0-9; "1" is the library's key 61
        screen.tap("irKeyButton", 1);
        // Going back ends the page, after which its result intent holds the picked Action under
        // "action".
        screen.back();
        Action action = (Action) shadowOf(page).getResultIntent().getSerializableExtra("action");
        assertEquals(61, action.getValue2());
        assertEquals(0, servers.received(15).size());
    }
}
