/*
 * Signs in, starts the main activity and finds the camera's tile by its name text to open the live
 * video. It then checks the token request, a snapshot toast, and that the chosen quality is kept
 * after the video activity is started again. External storage is marked as mounted first, so the
 * snapshot has storage to be saved to.
 */
package com.zenlavex.homemate.device.danale;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * D8: tapped on the home page, the family's camera (cam0001, on the camera account of stubs/data/danale/cameras.json) plays
 * live after the camera login with the server's token (cmd 148); a snapshot is saved, and the
 * quality picked is the one used the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class DanaleDeviceVideoActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void liveVideoPlays() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignedInFamily.signIn();
        screen.start(MainActivity.class, null);
        assertTrue(screen.waitFor(5000, () -> screen.find("nameTextView", 0) != null));
        View tile = null;
        // Stops at the first nameTextView that reads Camera. If none does, tile stays null and the
        // next assertion fails.
        for (int i = 0; tile == null && screen.find("nameTextView", i) != null; i++) {
            TextView name = (TextView) screen.find("nameTextView", i);
            tile = "Camera".equals(name.getText().toString()) ? name : null;
        }
        assertNotNull(tile);
        // Climbs to the first ancestor with a click listener, since the name's text view may not
        // take clicks itself.
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof DanaleDeviceVideoActivity));

        // Waits for the token request made for family-home before the player state is checked.
        servers.await(148, j -> "family-home".equals(j.get("familyId").getAsString()));
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_photo", 0).isEnabled()));
        screen.tap("tv_photo");
        // The toast is read at once after the tap, without waitFor.
        assertEquals("Saved", screen.toast());

        screen.tap("definition");
        screen.tap("definitionHigh");
        assertTrue(screen.waitFor(3000, () -> screen.screenText().contains("HD")));
        // Finishing the activity and starting it again shows that the quality comes from saved
        // state and not from the open screen.
        screen.current().finish();
        screen.start(DanaleDeviceVideoActivity.class, SignedInFamily.deviceIntent("dev-camera"));
        assertTrue(screen.waitFor(5000, () -> screen.find("tv_photo", 0).isEnabled()));
        assertTrue(screen.screenText().contains("HD"));
    }
}
