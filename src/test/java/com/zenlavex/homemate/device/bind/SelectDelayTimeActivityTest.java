package com.zenlavex.homemate.device.bind;

import android.app.Activity;
import android.content.Intent;

import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B18: the delay picker offers 0-10 s and 30 s; a picked row is returned to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectDelayTimeActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void aPickedDelayIsReturned() {
        SignedInFamily.signIn();
        Activity picker = screen.start(SelectDelayTimeActivity.class, new Intent().putExtra("delayTime", 5));

        assertTrue(screen.item("lv_media_type", 11));
        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(30, shadow.getResultIntent().getIntExtra("delayTime", -1));
    }
}
