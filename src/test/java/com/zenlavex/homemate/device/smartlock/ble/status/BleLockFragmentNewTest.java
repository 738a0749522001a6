package com.zenlavex.homemate.device.smartlock.ble.status;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;
import com.zenlavex.homemate.view.custom.TimingCountdownTabView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;
import standin.lock.LockRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * E7 and E8: the lock's page reads the records kept in the lock, uploads them to the server and
 * shows the latest; its record row opens the record list.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLockFragmentNewTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();
    private LockRadio radio;

    @Before
    public void setUp() throws Exception {
        SignedInFamily.signIn();
        radio = LockRadio.install("DOORLOCK-T1");
    }

    @After
    public void tearDown() {
        radio.stop();
    }

    @Test
    public void showsLockRecordsThenListsThem() {
        screen.start(SmartLockActivity.class, SignedInFamily.deviceIntent("dev-lock"));
        // Waiting on row index 2 means at least three records are shown; the cmd 251 data must
        // then hold all three.
        assertTrue(screen.waitFor(45000, () -> "Alice opened the door".equals(text("statusRecordText", 2))));
        assertEquals(3, servers.received(251).get(0).json.getAsJsonArray("data").size());
        // The no-hub status row must be visible, as this lock is on no hub here.
        assertTrue(screen.find("ll_tl_status_no_hub", 0).isShown());

        screen.tap("dialog_left");
        screen.tap("tv_record");
        assertTrue(screen.waitFor(10000, () -> screen.current() instanceof BleLockRecordActivity
                && "Lock alarm".equals(text("statusRecordText", 0))));
        ((TimingCountdownTabView) screen.find("topTimingCountdownTabView", 0)).getChildAt(1).performClick();
        // Clicking the tab bar's second child changes the list so that row index 1 goes away; null
        // from text() means that row no longer exists.
        assertTrue(screen.waitFor(5000, () -> text("statusRecordText", 1) == null));
    }

    @Test
    public void recordListKeepsOneListWhenRebuilt() {
        screen.start(BleLockRecordActivity.class, SignedInFamily.deviceIntent("dev-lock"));
        // a turn of the phone builds the screen again from its saved state
        screen.current().recreate();
        // Gives the rebuilt screen 500 ms to settle; a single child in container means the rebuild
        // did not add a second list next to the restored one.
        screen.settle(500);
        assertEquals(1, ((ViewGroup) screen.find("container", 0)).getChildCount());
    }

    /**
     * Returns null rather than an empty string when the n-th view is missing, so callers can tell
     * a missing row from an empty one.
     */
    private String text(String id, int n) {
        TextView v = (TextView) screen.find(id, n);
        return v == null ? null : v.getText().toString();
    }
}
