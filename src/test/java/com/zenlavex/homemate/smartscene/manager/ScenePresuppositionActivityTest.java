package com.zenlavex.homemate.smartscene.manager;

import android.content.Intent;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.smartscene.SmartSceneFragment;
import com.zenlavex.homemate.voice.VoiceTipsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandIns;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * F3: a Chinese phone's empty scene tab offers the presets; starting the morning preset opens the editor with the family's curtain set to open; saving
 * it stores the scene and closes the preset page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ScenePresuppositionActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void morningPresetBecomesAScene() {
        // A family without scenes: the loaded ones are dropped from the phone.
        StandInsRule.await(() -> new FamilySceneDao().getScene("scene-away") != null, "the family's scenes");
        new FamilySceneDao().deleteScene("scene-home");
        new FamilySceneDao().deleteScene("scene-away");
        screen.start(MainActivity.class, new Intent().putExtra("selectMainTab", SmartSceneFragment.class.getName()));
        // A Chinese phone gets the one-time voice guide over Main first.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof VoiceTipsActivity));
        screen.tap("btn_voice_tips_close");
        assertTrue(screen.dump(), screen.waitFor(5000, () -> screen.find("ll_presupposition_scene_morning", 0) != null));
        screen.tap("ll_presupposition_scene_morning");
        assertTrue(screen.dump(), screen.current() instanceof ScenePresuppositionActivity);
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
