package com.zenlavex.homemate.device.smartlock.ble;

import com.google.gson.JsonObject;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.SignedInFamily;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;
import standin.lock.LockDevice;
import standin.lock.LockRadio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * E4 and E5: a family member becomes a member of the lock (the lock gives it an id, the server
 * keeps it as a door user), then has a fingerprint enrolled, which the server learns of.
 */
@RunWith(RobolectricTestRunner.class)
public class BleAddMemberActivityTest {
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
    public void addsMemberThenEnrolsFingerprint() {
        screen.start(BleAddMemberActivity.class, SignedInFamily.deviceIntent("dev-lock"));
        // Tapping the add entry starts the exchange with the lock; BleLockMemberSetActivity
        // opening marks the member as added.
        assertTrue(screen.waitFor(10000, () -> screen.find("img_add_family_user", 0) != null));
        screen.tap("img_add_family_user");
        assertTrue(screen.waitFor(30000, () -> screen.current() instanceof BleLockMemberSetActivity));
        LockDevice lock = radio.lock("DOORLOCK-T1");
        // Non-null credentials(3) means the lock knows member id 3; the server row for the same id
        // must point to user-alice.
        assertNotNull(lock.credentials(3));
        JsonObject member = servers.store().find("doorUserBind", "authorizedId", "3");
        assertEquals("user-alice", member.get("userId").getAsString());

        // item picks the first row of rv_finger, which should open the fingerprint tips; it is
        // wrapped in waitFor because the list may not be filled yet.
        assertTrue(screen.waitFor(5000, () -> screen.item("rv_finger", 0)));
        assertTrue(screen.waitFor(5000, () -> screen.current() instanceof AddFingerTipsActivity));
        screen.tap("btn_next");
        assertTrue(screen.waitFor(20000, () -> screen.current() instanceof AddFingerActivity
                && screen.current().findViewById(R.id.btnFinish).isShown()));
        // After enrolment the lock's credentials for id 3 hold fp1, and the server's fp1 field
        // holds the label LockLabelHelper gives the first fingerprint (index 0).
        assertTrue(lock.credentials(3).contains("fp1"));
        assertEquals(LockLabelHelper.getFingerTitle(0),
                servers.store().find("doorUserBind", "authorizedId", "3").get("fp1").getAsString());
    }
}
