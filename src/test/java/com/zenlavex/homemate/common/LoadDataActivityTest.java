package com.zenlavex.homemate.common;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.event.main.LoadDataEvent;
import com.zenlavex.homemate.model.main.MainEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import de.greenrobot.event.EventBus;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * A6: Main's reload screen. Asked to load the data (a MainEvent with a LoadDataEvent, which no code
 * of the tree posts yet), Main opens LoadDataActivity; it logs in again and returns to Main.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadDataActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    @Test
    public void mainOpensTheReloadScreenWhichLogsInAgain() {
        SignedInFamily.signIn();
        ScreenDriver d = new ScreenDriver();
        d.start(MainActivity.class, null);
        int logins = servers.received(2).size();

        EventBus.getDefault().post(new MainEvent(new LoadDataEvent(null, true, 0)));
        // The reload may log in and return within one look at the screen: what was started counts.
        assertTrue(d.dump(), d.waitFor(5000, () -> d.launched().stream().anyMatch(a -> a instanceof LoadDataActivity)));
        assertTrue(d.dump(), d.waitFor(15000, () -> servers.received(2).size() > logins
                && d.current() instanceof MainActivity));
    }
}
