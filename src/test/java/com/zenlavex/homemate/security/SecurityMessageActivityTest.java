/*
 * Drives the security message screen and the message manager against the rule's servers, after the
 * @Before step has signed in a family. One test waits for an alarm row to render. The other stores
 * a clear point for the family and then checks the page index of the next load request the manager
 * sends.
 */
package com.zenlavex.homemate.security;

import com.zenlavex.homemate.common.config.SharedPrefs;
import com.zenlavex.homemate.dao.MessageSecurityDao;
import com.zenlavex.homemate.device.SignedInFamily;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.model.message.UserMessageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertTrue;

/**
 * F8: the security messages of the family are listed with their device.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityMessageActivityTest {
    /**
     * Gives each test the servers whose received requests are awaited below.
     */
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

    @Test
    public void aClearedListAsksOnlyForNewerMessages() {
        screen.start(SecurityMessageActivity.class, null);
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Door sensor Door sensor opened")));
        String familyId = FamilyManager.getCurrentFamilyId();
        // The shown list must also be stored on the phone, so the saved clear point has a newest
        // stored message to be compared with.
        assertTrue(new MessageSecurityDao().getLatestMessage(familyId) != null);
        // the list was cleared up to sequence 5, above the newest stored message (1)
        SharedPrefs.saveInt(familyId, 5);
        // Calling the manager directly starts a fresh load without going through the screen, so
        // the request it sends can be matched.
        UserMessageManager.getInstance(RuntimeEnvironment.getApplication()).loadSecurityMessages(familyId);
        // The request carries the saved clear point unchanged as pageIndex 5.
        servers.await(172, j -> "messageSecurity".equals(j.get("startTime").getAsString()) && j.get("pageIndex").getAsInt() == 5);
    }
}
