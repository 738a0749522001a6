/*
 * Tests the update checker's rules on UpdateInfo objects built from JSON, comparing them with the
 * installed version code read for each test instance. The info helper fixes status 1 and
 * remindFrequency 1 and varies the version, minimum version, remind type and HH:mm window.
 * inMinutes makes window bounds relative to the current time. Showing is checked before and after
 * the shown time is saved through UpdateInfoCache.
 */
package com.zenlavex.homemate.update;

import android.app.Application;

import com.google.gson.Gson;
import com.zenlavex.homemate.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the update reminder: only a newer version counts; a forced update (remind type 1 or
 * a minimum version above this one) always shows; otherwise it shows inside the daily time window
 * once the reminder interval has passed since it was last shown.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own version code, and every version built below is relative to it.
     */
    private final int local = AppUtils.getVersionCode(app);

    private UpdateInfo info(String id, int version, int minVersion, int remindType, String start, String end) {
        // status 1 is the enabled case that the availability test contrasts with status 0.
        return new Gson().fromJson("{id:'" + id + "',status:1,version:" + version + ",minVersion:" + minVersion
                + ",remindType:" + remindType + ",remindFrequency:1,remindStartTime:'" + start
                + "',remindEndTime:'" + end + "'}", UpdateInfo.class);
    }

    private static String inMinutes(int minutes) {
        // Multiplying by 60000L keeps the product a long. For example, 30 gives now plus 1,800,000
        // ms, formatted as hours and minutes.
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    @Test
    public void onlyANewerVersionIsAnUpdate() {
        // An equal version is not an update, while one above it is.
        assertFalse(UpdateChecker.isUpdateAvailable(app, info("same", local, 0, 0, "", "")));
        assertTrue(UpdateChecker.isUpdateAvailable(app, info("newer", local + 1, 0, 0, "", "")));
        // status 0 turns off a version that would otherwise count as newer.
        assertFalse(UpdateChecker.isUpdateAvailable(app, new Gson().fromJson("{status:0,version:" + (local + 1) + "}", UpdateInfo.class)));
    }

    @Test
    public void aForcedUpdateShowsOutsideTheWindowAndAgainAtOnce() {
        // minVersion local + 1 is above the installed version, which forces the update even with
        // remind type 0 and a window that opens in an hour.
        UpdateInfo forced = info("forced", local + 1, local + 1, 0, inMinutes(60), inMinutes(120));
        assertTrue(UpdateChecker.isForceUpdate(forced));
        // Recording the update as just shown still does not hold back a forced update.
        UpdateInfoCache.saveUpdateTime(forced);
        assertTrue(UpdateChecker.shouldShowUpdate(app, forced));
        assertTrue(UpdateChecker.isForceUpdate(info("type1", local + 1, 0, 1, "", "")));
    }

    @Test
    public void aReminderShowsInsideItsWindowOncePerInterval() {
        UpdateInfo inWindow = info("window", local + 1, 0, 0, inMinutes(-30), inMinutes(30));
        UpdateInfo outside = info("outside", local + 1, 0, 0, inMinutes(30), inMinutes(90));
        assertFalse(UpdateChecker.isForceUpdate(inWindow));
        assertTrue(UpdateChecker.isInRemindWindow(inWindow));
        assertFalse(UpdateChecker.isInRemindWindow(outside));
        // Equal start and end times, 08:00 to 08:00, count as the whole day.
        assertTrue(UpdateChecker.isInRemindWindow(info("allday", local + 1, 0, 0, "08:00", "08:00")));

        assertTrue(UpdateChecker.shouldShowUpdate(app, inWindow));
        assertFalse(UpdateChecker.shouldShowUpdate(app, outside));
        // Saving the show time starts the interval, so the same info is held back afterwards.
        UpdateInfoCache.saveUpdateTime(inWindow);
        assertFalse("shown less than a day ago", UpdateChecker.shouldShowUpdate(app, inWindow));
    }
}
