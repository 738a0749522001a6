package com.zenlavex.homemate.smartscene.manager;

import com.zenlavex.homemate.message2.ConnectionManager;
import android.content.Intent;

import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Before;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * F3: starting the morning preset opens the editor with the family's curtain set to open; saving
 * it stores the scene and closes the preset page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenePresuppositionActivityTest {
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
    public void morningPresetBecomesAScene() {
        screen.start(ScenePresuppositionActivity.class, new Intent().putExtra("SCENE_PRESUPPOSITION_TYPE_KEY", 1));
        screen.tap("btn_start");
        assertTrue(screen.dump(), screen.current() instanceof IntelligentSceneManagerActivity);
        assertTrue(screen.dump(), screen.waitFor(5000, () -> screen.screenText().contains("Curtain")));
        screen.tap("nav_right_text");

        StandIns.Received binds = servers.await(194, null);
        assertEquals("dev-curtain", binds.json.getAsJsonArray("sceneBindList").get(0).getAsJsonObject()
                .get("deviceId").getAsString());
        assertTrue(screen.waitFor(5000, () -> screen.current() == null
                || !(screen.current() instanceof IntelligentSceneManagerActivity)
                && !(screen.current() instanceof ScenePresuppositionActivity)));
    }
}
