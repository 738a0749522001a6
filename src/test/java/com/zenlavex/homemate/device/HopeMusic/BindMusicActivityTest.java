/*
 * Opens the scene editor for a new scene (scene_type 1), names it and picks Device and then Music
 * to reach the music's action page. After checking that page's title and its Pause and Play rows,
 * the test taps Pause. It expects the editor to come back showing the pause-music text, then saves
 * and reads the first bind of the cmd 194 request the save sends. The list choices go through the
 * scene editor test's pick helper.
 */
package com.zenlavex.homemate.device.HopeMusic;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zenlavex.homemate.smartscene.manager.IntelligentSceneManagerActivityTest.pick;

/**
 * C17: the scene editor opens the music's action page (its title and rows shown); pausing the
 * family's music is chosen there and the scene is saved with it.
 */
@RunWith(RobolectricTestRunner.class)
public class BindMusicActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        // signIn returns only once the family's devices are in the local database, so the editor
        // can list them.
        SignedInFamily.signIn();
    }

    @Test
    public void pausingTheMusicIsSavedAsASceneAction() {
        screen.start(IntelligentSceneManagerActivity.class, new Intent().putExtra("scene_type", 1));
        screen.type("et_scene_name", "Quiet");
        screen.tap("tv_add_action");
        pick(screen, "Device");
        pick(screen, "Music");
        assertTrue(screen.current() instanceof BindMusicActivity);
        assertTrue(screen.screenText().contains("Choose an action"));
        assertEquals("Pause", ((TextView) screen.find("tv_pause", 0)).getText().toString());
        assertEquals("Play", ((TextView) screen.find("tv_play", 0)).getText().toString());
        screen.tap("tv_pause");
        assertTrue(screen.current() instanceof IntelligentSceneManagerActivity);
        // The expected text is taken from the app's own string resource rather than a literal, so
        // the check follows the text the current locale gives.
        assertTrue(screen.screenText().contains(screen.current().getString(R.string.pause_music)));
        screen.tap("nav_right_text");

        // Waits for the cmd 194 request that the save sends. The pause is the scene's only action,
        // so it is the first entry of sceneBindList.
        JsonObject bind = servers.await(194, null).json.getAsJsonArray("sceneBindList").get(0).getAsJsonObject();
        assertEquals("dev-music", bind.get("deviceId").getAsString());
        assertEquals("song control", bind.get("order").getAsString());
        // The pause choice is expected to be saved with value1 set to 0.
        assertEquals(0, bind.get("value1").getAsInt());
    }
}
