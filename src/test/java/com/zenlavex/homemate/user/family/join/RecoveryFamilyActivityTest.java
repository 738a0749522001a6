package com.zenlavex.homemate.user.family.join;

import android.content.Intent;

import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.user.family.FamilyScreens;
import com.zenlavex.homemate.user.family.detailsnew.NewFamilyDetailsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A11: deleting the only family leads to the join screen; after creating another family, the
 * details' menu recovers the deleted one and switches to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryFamilyActivityTest {
    @Rule
    public StandInsRule servers = new StandInsRule();

    /**
     * One driver serves every step, so each tap and wait acts on whatever screen the step before
     * reached.
     */
    private final ScreenDriver d = new ScreenDriver();

    @Test
    public void deletingTheOnlyFamilyLeadsToJoinAndItCanBeRecovered() {
        FamilyScreens.signInAndOpenDetails(d, "alice@home.test", "homemate123");
        d.tap("info_family_delete");
        // "button1" is the positive button of the confirmation dialog; without this tap the family
        // is not deleted and the join screen never opens.
        d.tap("button1");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.current() instanceof FamilyJoinActivity));
        assertEquals(null, servers.store().row("family", "family-home"));

        d.tap("btn_family_create");
        d.type("et_family_name", "Cabin");
        d.tap("btn_family_save");
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof MainActivity));
        // the details of the new current family, as the Me tab opens them
        d.start(NewFamilyDetailsActivity.class, new Intent().putExtra("family_key",
                FamilyDao.getInstance().findById(FamilyManager.getCurrentFamilyId())));
        d.tap("nav_right_text");
        assertTrue(d.dump(), d.waitFor(5000, () -> d.screenText().contains("Recover a deleted family")));
        // Entry 2 of the menu list is the one that shows the recovery list, and row 0 of that list
        // is expected to be "family-home", as the wait below checks.
        d.item("title_list", 2);
        d.item("lv_recovery_family", 0);
        assertTrue(d.dump(), d.waitFor(10000, () -> d.current() instanceof MainActivity
                && "family-home".equals(FamilyManager.getCurrentFamilyId())));
        assertNotNull(servers.store().row("family", "family-home"));
    }
}
