/*
 * Edits the family from its details screen and checks each edit twice: first the new text on
 * screen, then the servers' store through awaitStored, which waits for a row matching the given
 * field values and returns it. The last step creates a second family and checks that the app
 * switches to it.
 */
package com.zenlavex.homemate.user.family.detailsnew;

import com.google.gson.JsonObject;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.user.family.FamilyScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A11: the Me tab's family entry opens the family's details: rename it, change a member's nickname,
 * and create a second family, which becomes the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFamilyDetailsActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    private final ScreenDriver d = new ScreenDriver();

    @Test
    public void renameChangeAMembersNicknameAndCreateAFamily() {
        FamilyScreens.signInAndOpenDetails(d, "alice@home.test", "homemate123");
        d.tap("info_family_name_layout");
        d.type("input_family_nickname_edit", "Cottage");
        d.tap("saveButton");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.screenText().contains("Cottage")));
        // The rename must also reach the stored row for family-home.
        servers.awaitStored("family", "familyId", "family-home", "familyName", "Cottage");

        d.tap("info_member_layout");
        // Opens the second member in the list; the stored nickname check below expects that member
        // to be bob.
        d.item("lv_members", 1);
        d.tap("btn_member_nick");
        d.type("input_family_nickname_edit", "Bobby");
        d.tap("saveButton");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.screenText().contains("Bobby")));
        assertEquals("user-bob", servers.awaitStored("familyMember", "nicknameInFamily", "Bobby", null, null)
                .get("userId").getAsString());
        // Back through the two member screens to the details screen.
        d.back();
        d.back();

        d.tap("nav_right_text");
        d.item("title_list", 0);
        d.type("et_family_name", "Cabin");
        d.tap("btn_family_save");
        // The new family's id is assigned on the server side, so it is read from the stored row.
        JsonObject cabin = servers.awaitStored("family", "familyName", "Cabin", null, null);
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof MainActivity
                && cabin.get("familyId").getAsString().equals(FamilyManager.getCurrentFamilyId())));
        // Alice's member row in the new family is expected to carry userType 0.
        assertEquals(0, servers.store().find("familyMember", "familyId", cabin.get("familyId").getAsString())
                .get("userType").getAsInt());
    }
}
