package com.zenlavex.homemate.device.home;

import android.view.ViewGroup;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.RoomDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B3: a long press on a room offers its menu; "edit common scenes" picks the scenes the room's
 * page shows as tiles, "change the background" a preset image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class EditCommonSceneActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void theRoomMenuPicksTheRoomsSceneTiles() {
        HomeScreen.open(screen);
        assertTrue(screen.longTap("deviceGridView", 0));
        assertTrue(screen.screenText().contains("Edit common scenes"));

        screen.item("lv_action_bottom", 1);
        assertTrue(screen.current() instanceof EditCommonSceneActivity);
        screen.item("sceneListView", 0);
        screen.tap("nav_right_text");

        assertTrue(screen.waitFor(5000, () -> ((ViewGroup) screen.find("gv_common_scene", 0)).getChildCount() == 1
                && screen.screenText().contains("Home")));

        // "change the background": preset 3 (the grid's third) is the room's image
        assertTrue(screen.longTap("deviceGridView", 0));
        screen.item("lv_action_bottom", 0);
        screen.tap("tv_room_background");
        screen.item("background_rv", 2);
        assertEquals("3", RoomDao.getInstance().getRoom("room-living").getImgUrl());
        screen.tap("nav_right_text");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof MainActivity));
    }
}
