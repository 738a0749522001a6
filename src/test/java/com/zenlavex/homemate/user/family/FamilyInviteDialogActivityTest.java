/*
 * Plays three family events against bob's running app: requests go to the StandInsRule servers as
 * alice, and bob's app reacts by opening a dialog. Each step waits for that dialog, taps its
 * button and then checks the local FamilyDao, the servers' store or the current family. The steps
 * depend on each other: the removal needs the accepted Cabin family to switch to, and the deletion
 * targets Cabin once it is bob's only family.
 */
package com.zenlavex.homemate.user.family;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.user.family.join.FamilyJoinActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A13: bob, signed in, gets the family pushes alice's phone causes: her invitation into a second
 * family (accepted), his removal from the current family (the app switches to the other one), and
 * the deletion of that last family (the join screen opens).
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyInviteDialogActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    /**
     * Gson's JsonParser parses leniently, so the request literals can use unquoted keys and single
     * quotes.
     */
    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * Sends a request through the servers as alice in family-home, as if from her phone.
     */
    private void alice(String request) {
        servers.get().requestAs("alice@home.test", "family-home", json(request));
    }

    @Test
    public void inviteAcceptedThenRemovedThenFamilyDeleted() {
        ScreenDriver d = new ScreenDriver();
        FamilyScreens.signIn(d, "bob@home.test", "homemate456");
        // Cabin exists only in the servers' store, with alice as creator and its single member;
        // bob has no row in it yet.
        servers.store().put("family", json("{familyId:'family-cabin',familyName:'Cabin',userId:'user-alice',creator:'user-alice'}"));
        servers.store().put("familyMember", json("{familyUserId:'fm-alice2',familyId:'family-cabin',userId:'user-alice',userType:0}"));

        alice("{cmd:176,serial:1,userName:'bob@home.test',familyId:'family-cabin'}");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof FamilyInviteDialogActivity
                && d.screenText().contains("alice@home.test invites you to join Cabin")));
        d.tap("button1");
        assertTrue(d.dump(), d.waitFor(5000, () -> FamilyDao.getInstance().findById("family-cabin") != null));
        // Accepting adds bob's member row on the server side.
        assertNotNull(servers.store().find("familyMember", "userId", "user-bob"));

        // Names the membership fm-bob; the dialog expected below shows bob was removed from My
        // home.
        alice("{cmd:202,serial:2,familyUserId:'fm-bob'}");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof QuitFamilyDialogActivity
                && d.screenText().contains("You were removed from the family My home")));
        d.tap("button3");
        // The app moves to Cabin, the one family left, and returns to Main.
        assertTrue(d.dump(), d.waitFor(10000, () -> "family-cabin".equals(FamilyManager.getCurrentFamilyId())
                && d.current() instanceof MainActivity));
        // The family bob left is also gone from the local database.
        assertNull(FamilyDao.getInstance().findById("family-home"));

        alice("{cmd:175,serial:3,familyId:'family-cabin'}");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof FamilyDeletedDialogActivity
                && d.screenText().contains("The family Cabin was deleted")));
        d.tap("button3");
        // With no family left, the join screen opens.
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof FamilyJoinActivity));
    }
}
