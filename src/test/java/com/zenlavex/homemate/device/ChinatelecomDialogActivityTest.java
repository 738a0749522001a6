/*
 * Opens the home screen, raises the carrier-notice event and checks that the notice page appears
 * with its text. It then clicks the notice's button and expects the main page to come back. The
 * button is found by walking each window's view tree, from the last window the driver lists back
 * to the first, and stopping at the first click that succeeds.
 */
package com.zenlavex.homemate.device;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.device.home.HomeScreen;
import com.zenlavex.homemate.model.main.MainEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * B19: the main screen's carrier notice tells the user the network is not China Telecom; its
 * button returns to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class ChinatelecomDialogActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void theNoticeReturnsToTheMainScreen() {
        HomeScreen.open(screen);
        MainEvent.noticeShowChinatelecomDialog();
        // The notice comes from an event rather than a tap, so its page can start later; the check
        // polls for up to 5000 ms.
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof ChinatelecomDialogActivity));
        assertTrue(screen.screenText().contains("not on a China Telecom network"));

        boolean clicked = false;
        // The loop ends as soon as clickButton reports a click. If no window holds a shown text
        // view with a listener, clicked stays false and the next assert fails.
        for (int i = screen.windows().size() - 1; i >= 0 && !clicked; i--) {
            clicked = clickButton(screen.windows().get(i));
        }
        assertTrue(clicked);
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof MainActivity));
    }

    /** Clicks the first shown text with a click listener (the dialog's only button). */
    private static boolean clickButton(View v) {
        // This is a depth-first search. A matching view is clicked and its performClick result is
        // returned. Otherwise the children are tried in index order, and the first true ends the
        // whole search.
        if (v instanceof TextView && v.isShown() && v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickButton(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        // A leaf that does not match, or a group with no match anywhere below it, reports false.
        return false;
    }
}
