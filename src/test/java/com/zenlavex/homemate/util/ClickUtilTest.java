/*
 * Checks ClickUtil's click guard, whose state is static, which is why resetClickGuard runs before
 * each test. A first call passes and a repeat within the window is reported as fast. The window is
 * measured from the last tap that passed.
 */
package com.zenlavex.homemate.util;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickUtilTest {

    @Before
    public void setUp() {
        ClickUtil.resetClickGuard();
    }

    @Test
    public void repeatWithinWindowIsDroppedUntilWindowPasses() {
        assertFalse(ClickUtil.isFastClick());
        SystemClock.sleep(999);
        // At 999 ms the default window has not yet passed.
        assertTrue(ClickUtil.isFastClick());
        // A dropped tap does not restart the window.
        SystemClock.sleep(1);
        // At 1000 ms after the tap that passed, the guard lets this one through, because the call
        // dropped at 999 ms did not move the window's start.
        assertFalse(ClickUtil.isFastClick());
    }

    @Test
    public void windowIsPerCallAndResetLetsNextTapThrough() {
        assertFalse(ClickUtil.isFastClick(10000));
        SystemClock.sleep(600);
        // After 600 ms isFastDoubleClick passes while isFastClick(10000) still reports fast, so
        // each call applies its own window.
        assertFalse(ClickUtil.isFastDoubleClick());
        assertTrue(ClickUtil.isFastClick(10000));
        ClickUtil.resetClickGuard();
        assertFalse(ClickUtil.isFastClick(10000));
    }
}
