package com.zenlavex.homemate.security;

import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * F8: the security messages of the family are listed with their device.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityMessageActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Before
    public void signIn() {
        SignedInFamily.signIn();
    }

    @Test
    public void listsTheAlarmMessages() {
        screen.start(SecurityMessageActivity.class, null);
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Door sensor Door sensor opened")));
    }
}
