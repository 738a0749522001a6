/*
 * Saves the default scene numbered scene-away as the only scene of room-living, then shows the
 * main screen, so the room's scene grid holds exactly one tile. Tapping that tile must send a
 * scene control request on cmd 15. The scene's action must then set the socket's stored value1 to
 * 1.
 */
package com.zenlavex.homemate.device.home;

import android.view.ViewGroup;

import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B5: a tap on a room's scene tile runs the scene through the server, which carries out its
 * actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class RoomScenePresenterTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void aSceneTileRunsTheScene() {
        // HomeScreen.show does not sign in, so signing in happens here, before the presenter saves
        // scenes and the screen starts.
        SignedInFamily.signIn();
        RoomScenePresenter presenter = new RoomScenePresenter(RuntimeEnvironment.getApplication());
        List<Scene> away = new ArrayList<>();
        // If no default scene is numbered scene-away, the list stays empty and the assertTrue on
        // the grid's first item fails.
        for (Scene scene : presenter.getDefaultScenes()) {
            if ("scene-away".equals(scene.getSceneNo())) {
                away.add(scene);
            }
        }
        presenter.saveScenes(away, "room-living");
        HomeScreen.show(screen);

        assertTrue(screen.item("gv_common_scene", 0));
        servers.await(15, j -> "scene control".equals(j.get("order").getAsString()));
        // The socket's value1 is polled in the server's store until it is 1. The string names what
        // was awaited if the wait ends without it.
        StandInsRule.await(() -> servers.store().find("deviceStatus", "deviceId", "dev-socket").get("value1").getAsInt() == 1,
                "the scene to switch the socket off");
        // One child in the grid shows that only the saved scene is listed for this room.
        assertEquals(1, ((ViewGroup) screen.find("gv_common_scene", 0)).getChildCount());
    }
}
