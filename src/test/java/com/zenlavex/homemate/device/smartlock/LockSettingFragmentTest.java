package com.zenlavex.homemate.device.smartlock;

import android.view.View;
import android.widget.TextView;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * E9: the lock's settings page lists the lock's members and saves whose records the family sees.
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
        screen.tap("dialog_left");
        screen.tap("memberView");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof LockMemberListActivity
                && screen.find("text1", 1) != null));
        assertEquals("Bob", ((TextView) screen.find("text1", 1)).getText().toString());
        screen.back();

        screen.tap("civ_lock_record_setting");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof LockRecordSettingActivity
                && screen.find("tv_scene_name", 1) != null));
        ((View) screen.find("tv_scene_name", 1).getParent()).performClick();
        screen.tap("nav_right_text");
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof BaseDeviceSettingActivity));
        assertEquals("0", servers.store().find("deviceSetting", "deviceSettingId", "dev-lock_record_2")
                .get("paramValue").getAsString());
    }
}
