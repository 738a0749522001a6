/*
 * Checks the CO and formaldehyde sensor page under Robolectric. Each test first puts a
 * sensorDataLast row with an alarm into the servers rule's store. The page is then reached either
 * through the home screen's tile or by starting it directly for the signed-in family. The private
 * touch helper sends one ACTION_UP at a chosen height of the gauge, and the first test uses it
 * both to clear the alarm and to open the chart.
 */
package com.zenlavex.homemate.device.control.coAndFormalin;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.home.HomeScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * B13: the CO sensor's tile opens its page; an alarming sensor's gauge clears the alarm through the
 * server (cmd 151); its value opens the 24-hour chart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class CoFormalinStatusActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void theGaugeClearsTheAlarmAndOpensTheChart() {
        // The reading is stored before the home screen opens, so the sensor's page starts with
        // this alarming reading.
        JsonObject reading = new JsonObject();
        reading.addProperty("sensorDataLastId", "sd-co");
        reading.addProperty("deviceId", "dev-co");
        reading.addProperty("uid", "acf0c0000001");
        reading.addProperty("timestamp", 1714550400);
        reading.addProperty("coConcentration", 180);
        reading.addProperty("alarmStatus", 1);
        servers.store().put("sensorDataLast", reading);
        HomeScreen.open(screen);
        HomeScreen.showRoom(screen, 2);
        assertTrue(screen.waitFor(5000, () -> HomeScreen.tile(screen, "CO sensor") != null));
        HomeScreen.tile(screen, "CO sensor").performClick();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof CoFormalinStatusActivity
                && screen.screenText().contains("CO sensor")));
        // Lets the page finish laying out, so the gauge has a size when touch reads its width and
        // height.
        screen.settle(1000);

        // A touch at 0.9 of the gauge's height is expected to clear the alarm. The later one at
        // 0.3 is expected to open the chart instead.
        touch(screen.find("armCircleBar", 0), 0.9f);
        assertEquals("dev-co", servers.await(151, j -> true).json.get("deviceId").getAsString());
        assertTrue(screen.waitFor(5000, () -> "Alarm silenced".equals(screen.toast())));

        touch(screen.find("armCircleBar", 0), 0.3f);
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof CoFormalinSensorChartActivity));
    }

    @Test
    public void anAlarmPastTheLimitShowsTheManageEntry() {
        JsonObject reading = new JsonObject();
        reading.addProperty("sensorDataLastId", "sd-hcho");
        reading.addProperty("deviceId", "dev-hcho");
        reading.addProperty("uid", "acf0c0000002");
        reading.addProperty("timestamp", 1714550400);
        reading.addProperty("hchoConcentration", 20);
        reading.addProperty("alarmStatus", 1);
        servers.store().put("sensorDataLast", reading);
        // An armCount of 3 in the armCount preferences is the state that makes the page show the
        // formalin_manage entry with the alarm.
        RuntimeEnvironment.getApplication().getSharedPreferences("armCount", 0).edit().putInt("armCount", 3).commit();
        SignedInFamily.signIn();
        screen.start(CoFormalinStatusActivity.class, SignedInFamily.deviceIntent("dev-hcho"));
        // The entry is checked right after start, without waitFor.
        assertNotNull(screen.find("formalin_manage", 0));
    }

    /**
     * Sends only an ACTION_UP, with no DOWN, at the horizontal middle and the given fraction of
     * the height. For a view 400 px tall, 0.9f puts it at y = 360.
     */
    private void touch(View view, float heightFraction) {
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f,
                view.getHeight() * heightFraction, 0);
        view.dispatchTouchEvent(up);
        // Gives the app 300 ms to act on the touch before the caller checks requests or screens.
        screen.settle(300);
    }
}
