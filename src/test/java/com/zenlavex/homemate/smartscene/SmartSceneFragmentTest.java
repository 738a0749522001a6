package com.zenlavex.homemate.smartscene;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.anxinzhineng.R;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Before;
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
 * F1: the scene tab lists the family's scenes; a tap runs one through the server, which switches
 * the scene's devices.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartSceneFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void runsATappedScene() {
        screen.start(MainActivity.class, new Intent().putExtra("selectMainTab", SmartSceneFragment.class.getName()));
        // The one-time swipe guide opens over the list; a tap closes it.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof SceneSlideTipActivity));
        screen.tap("tv_scene_slide_tip");
        assertTrue(screen.dump(), screen.waitFor(5000, () -> screen.screenText().contains("Away")));

        // The list reloads as the sign-in's tables arrive; a row is tapped once it is laid out (a row
        // between a reload and its layout has no position, so the list drops its tap). The tap lands
        // on the scene's own view inside the swipe-menu layout.
        RecyclerView list = (RecyclerView) screen.find("recycler_view", 0);
        assertTrue(screen.waitFor(5000, () -> !list.hasPendingAdapterUpdates() && !list.isLayoutRequested()
                && list.findViewHolderForAdapterPosition(1) != null));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        ((ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        screen.settle(300);

        StandIns.Received run = servers.await(15, j -> "scene control".equals(j.get("order").getAsString()));
        assertEquals("scene-away", run.json.get("deviceId").getAsString());
        StandInsRule.await(() -> servers.store().find("deviceStatus", "deviceId", "dev-socket").get("value1").getAsInt() == 1,
                "the away scene to switch the socket off");
    }
}
