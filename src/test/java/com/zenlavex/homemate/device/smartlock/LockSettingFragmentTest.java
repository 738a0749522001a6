package com.zenlavex.homemate.device.smartlock;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.zenlavex.homemate.core.load.LoadParam;
import com.zenlavex.homemate.core.load.table.LoadTableManager;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * E9: the lock's settings page lists the lock's members and saves whose records the family sees;
 * records it clears stay cleared on the lock's page.
 */
@RunWith(RobolectricTestRunner.class)
public class LockSettingFragmentTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void listsMembersThenHidesOnesRecords() throws Exception {
        SignedInFamily.signIn();
        screen.start(BaseDeviceSettingActivity.class, SignedInFamily.deviceIntent("dev-lock"));
        // Answers the dialog the settings page shows on opening with its left button; the firmware
        // test takes the right button of the same dialog to upgrade instead.
        screen.tap("dialog_left");
        screen.tap("memberView");
        // find(id, n) gives the n-th view with that id or null, so this wait also holds until the
        // member list has at least two rows; index 1 is the second row, expected to read Bob.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof LockMemberListActivity
                && screen.find("text1", 1) != null));
        assertEquals("Bob", ((TextView) screen.find("text1", 1)).getText().toString());
        screen.back();

        screen.tap("civ_lock_record_setting");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof LockRecordSettingActivity
                && screen.find("tv_scene_name", 1) != null));
        ((View) screen.find("tv_scene_name", 1).getParent()).performClick();
        // The click above goes to the parent of the second row's name, the row itself;
        // nav_right_text then saves and the page closes back to settings.
        screen.tap("nav_right_text");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof BaseDeviceSettingActivity));
        // After the save the stored setting dev-lock_record_2 must read "0", the value this test
        // ties to hiding that member's records.
        assertEquals("0", servers.store().find("deviceSetting", "deviceSettingId", "dev-lock_record_2")
                .get("paramValue").getAsString());
    }

    @Test
    public void clearedRecordsStayCleared() throws Exception {
        // three records the lock uploaded
        for (int i = 0; i < 3; i++) {
            JsonObject record = new JsonObject();
            record.addProperty("messageId", "sr-lock-" + i);
            record.addProperty("deviceId", "dev-lock");
            record.addProperty("uid", "aabbccddee01");
            record.addProperty("familyId", "family-home");
            // Ids sr-lock-0 to sr-lock-2, sequence 10 to 12 and times 3600 apart keep the three
            // rows distinct; all carry dev-lock and family-home so the lock page for dev-lock
            // loads them.
            record.addProperty("sequence", 10 + i);
            record.addProperty("text", "Alice opened the door");
            record.addProperty("time", 1714600000 + 3600 * i);
            record.addProperty("value2", 1);
            record.addProperty("value4", 257);
            record.addProperty("deviceType", 107);
            servers.store().put("statusRecord", record);
        }
        SignedInFamily.signIn();
        screen.start(SmartLockActivity.class, SignedInFamily.deviceIntent("dev-lock"));
        screen.tap("dialog_left");
        // All three seeded records must show before clearing, so the final count of 0 comes from
        // the clear and not from records that were never loaded.
        assertTrue(screen.waitFor(10000, () -> shownRecords() == 3));
        screen.tap("nav_right_image");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof BaseDeviceSettingActivity));
        screen.tap("dialog_left");
        screen.tap("civ_clear_record");
        // button1 is the positive button of the confirm dialog Android builds.
        screen.tap("button1");
        // asked counts the command-130 requests so far; the wait below needs one more, so it
        // passes only once a request arrives after the back press, not on one sent before the
        // clear.
        int asked = servers.received(130).size();
        screen.back();
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof SmartLockActivity
                && servers.received(130).size() > asked));
        // Gives the answer 2000 ms to reach the record list before counting.
        screen.settle(2000);
        assertEquals(0, shownRecords());
    }

    @Test
    public void aWarningLoadedAfterTheSettingsClosedIsLeftAlone() {
        SignedInFamily.signIn();
        Activity settings = screen.start(BaseDeviceSettingActivity.class, SignedInFamily.deviceIntent("dev-lock"));
        screen.tap("dialog_left");
        screen.settle(2000);
        screen.back();
        // Waiting for isDestroyed, not just pressing back, makes sure the settings page is gone
        // before the warnings are reloaded.
        assertTrue(screen.waitFor(5000, settings::isDestroyed));

        // the family's warnings change afterwards, and the app reads them again
        JsonObject warning = new JsonObject();
        warning.addProperty("securityId", "sec-home");
        warning.addProperty("userId", "user-alice");
        warning.addProperty("familyId", "family-home");
        warning.addProperty("uid", "");
        warning.addProperty("warning_type", 1);
        servers.store().put("securityWarning", warning);
        Context app = RuntimeEnvironment.getApplication();
        // The test asserts nothing after this: it passes if the reload and the 3000 ms settle run
        // without an exception while the settings page is already destroyed.
        LoadTableManager.getInstance(app).loadTable(LoadParam.getLoadDeviceSingleTableParam(app, "family-home",
                null, "securityWarning"));
        screen.settle(3000);
    }

    /**
     * Counts the rows of ll_records whose statusRecordText is non-empty; returns 0 when ll_records
     * is not found, since the null check ends the loop at once. Rows without that view or with
     * empty text don't count, e.g. three filled rows and a blank one give 3.
     */
    private int shownRecords() {
        ViewGroup records = (ViewGroup) screen.find("ll_records", 0);
        int n = 0;
        for (int i = 0; records != null && i < records.getChildCount(); i++) {
            View text = records.getChildAt(i).findViewById(com.zenlavex.anxinzhineng.R.id.statusRecordText);
            n += text != null && ((TextView) text).getText().length() > 0 ? 1 : 0;
        }
        return n;
    }
}
