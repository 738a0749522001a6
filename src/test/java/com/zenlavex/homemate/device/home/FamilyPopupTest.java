/*
 * Adds a second family, Cabin, to the server's store and checks that choosing it from the family
 * icon's popup switches to it. The Cabin family row and a member row for it are copied from the
 * home family's rows and put before the home screen opens. Picking Cabin must send a cmd 2 request
 * naming family-cabin, make FamilyManager report it as current, and show a confirmation.
 */
package com.zenlavex.homemate.device.home;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.model.family.FamilyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * B2: the family icon lists the user's families; picking another one logs in to it and says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = HomeScreen.TALL)
public class FamilyPopupTest {
    @Rule
    public StandInsRule servers = new StandInsRule();
    private final ScreenDriver screen = new ScreenDriver();

    @Test
    public void pickingAnotherFamilySwitchesToIt() {
        // deepCopy leaves the stored home row as it is, so only the copy gets the new family id
        // and name before it is put.
        JsonObject cabin = servers.store().row("family", "family-home").deepCopy();
        cabin.addProperty("familyId", "family-cabin");
        cabin.addProperty("familyName", "Cabin");
        servers.store().put("family", cabin);
        // A second member row, with its own familyUserId, ties the same user to family-cabin, as
        // the copied row does for the home family.
        JsonObject member = servers.store().row("familyMember", "fm-alice").deepCopy();
        member.addProperty("familyUserId", "fm-alice-cabin");
        member.addProperty("familyId", "family-cabin");
        servers.store().put("familyMember", member);
        HomeScreen.open(screen);

        assertTrue(screen.tap("familyIcon"));
        assertTrue(screen.screenText().contains("Cabin"));
        // The test does not fix the list's order, so the row index comes from which name comes
        // first in the screen text: Cabin before My home picks row 0, otherwise row 1. The result
        // of item is not asserted.
        screen.item("familyListView", screen.screenText().indexOf("Cabin") < screen.screenText().indexOf("My home") ? 0 : 1);

        // The switch is confirmed in order: the request naming family-cabin, then the current
        // family within 10 s, then the toast text within 5 s.
        assertEquals("family-cabin", servers.await(2, j -> "family-cabin".equals(j.get("familyId").getAsString()))
                .json.get("familyId").getAsString());
        assertTrue(screen.waitFor(10000, () -> "family-cabin".equals(FamilyManager.getCurrentFamilyId())));
        assertTrue(screen.waitFor(5000, () -> screen.screenText().contains("Switched to Cabin")));
    }
}
