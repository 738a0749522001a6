/*
 * Drives the scene editor against the servers to check what it sends. Saving a new scene named
 * Evening with one lamp action produces cmd 191 and then cmd 194, and the scene number in the
 * server's store matches the bind. Deleting the second bind of an existing scene produces cmd 196
 * and removes that bind from the store. The pick helper chooses rows from whichever list dialog
 * opened last. A third test renders a failed bind row for a security-mode output directly through
 * BindFailAdapter.
 */
package com.zenlavex.homemate.smartscene.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.model.bind.scene.SceneBindTarget;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.smartscene.adapter.BindFailAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * F2: a new scene is named, given an action and saved: the server gets the scene (cmd 191) and then
 * its bind (cmd 194); removing an action from a saved scene deletes its bind (cmd 196).
 */
@RunWith(RobolectricTestRunner.class)
public class IntelligentSceneManagerActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    /** Taps the row of the latest list dialog that reads text. */
    public static void pick(ScreenDriver screen, String text) {
        // Only the most recent dialog is searched, so pick must follow the tap that opened the
        // dialog it means.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared by their String.valueOf text, so an item matches only if its
            // string form equals text exactly.
            offered.add(String.valueOf(items.getItem(i)));
            if (text.equals(offered.get(i))) {
                shadowOf(dialog).clickOnItem(i);
                // Settling lets the click's next dialog or screen appear before the caller goes
                // on.
                screen.settle(300);
                return;
            }
        }
        // The message lists everything the dialog did offer.
        throw new AssertionError(text + " is not offered: " + offered);
    }

    @Test
    public void savesANewSceneWithItsAction() {
        screen.start(IntelligentSceneManagerActivity.class, new Intent().putExtra("scene_type", 1));
        screen.type("et_scene_name", "Evening");
        screen.tap("tv_add_action");
        pick(screen, "Device");
        pick(screen, "Bedside lamp");
        screen.item("lv_action", 0);
        assertTrue(screen.screenText().contains("Bedside lamp"));
        screen.tap("nav_right_text");

        // The scene request is matched by its name rather than taken as the first cmd 191 to
        // arrive.
        StandIns.Received scene = servers.await(191, j -> "Evening".equals(j.get("sceneName").getAsString()));
        StandIns.Received binds = servers.await(194, null);
        JsonObject bind = binds.json.getAsJsonArray("sceneBindList").get(0).getAsJsonObject();
        assertEquals("dev-lamp", bind.get("deviceId").getAsString());
        // Waiting for the editor to close lets the save finish before the server's store is read.
        assertTrue(screen.waitFor(5000, () -> !(screen.current() instanceof IntelligentSceneManagerActivity)));
        // The scene number is read from the server's store and then checked against both the bind
        // request and the stored bind.
        String sceneNo = servers.store().find("scene", "sceneName", "Evening").get("sceneNo").getAsString();
        assertEquals(sceneNo, binds.json.get("sceneNo").getAsString());
        assertEquals(sceneNo, servers.store().find("sceneBind", "deviceId", "dev-lamp").get("sceneNo").getAsString());
        assertTrue(scene.json.get("familyId").getAsString().equals("family-home"));
    }

    @Test
    public void removingAnActionDeletesItsBind() {
        screen.start(IntelligentSceneManagerActivity.class,
                new Intent().putExtra("scene", new FamilySceneDao().getScene("scene-home")));
        assertTrue(screen.waitFor(3000, () -> screen.screenText().contains("Curtain")));
        // Index 1 picks the second delete icon, the curtain's bind, which the server stores as
        // sb-2.
        screen.tap("bind_delete_iv", 1);
        assertFalse(screen.screenText().contains("Curtain"));
        screen.tap("nav_right_text");

        StandIns.Received delete = servers.await(196, null);
        assertEquals("sb-2", delete.json.getAsJsonArray("sceneBindList").get(0).getAsJsonObject()
                .get("sceneBindId").getAsString());
        assertTrue(screen.waitFor(5000, () -> !(screen.current() instanceof IntelligentSceneManagerActivity)));
        // row returns null once the bind is gone from the store.
        assertNull(servers.store().row("sceneBind", "sb-2"));
    }

    @Test
    public void aFailedSecurityActionIsNamedSecurity() {
        Activity activity = screen.start(IntelligentSceneManagerActivity.class, new Intent().putExtra("scene_type", 2));
        // A security-mode output's device id is the family's id; its command is the mode.
        SceneBindTarget target = new SceneBindTarget(FamilyManager.getCurrentFamilyId(), "outside security");
        // The adapter is called directly with one target and a bare parent, so the row is built
        // without any save having failed.
        TextView row = (TextView) new BindFailAdapter(activity, Collections.singletonList(target))
                .getView(0, null, new FrameLayout(activity)).findViewById(R.id.roomName_tv);
        // The failure text must start with the same string resource the main bottom tab uses for
        // security.
        assertTrue(row.getText().toString(), row.getText().toString().startsWith(activity.getString(R.string.main_bottom_tab_security)));
    }
}
