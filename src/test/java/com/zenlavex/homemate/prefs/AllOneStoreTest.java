/*
 * Saves IR data for two device ids, reads each back, then clears one and checks by rid that the
 * other entry is kept.
 */
package com.zenlavex.homemate.prefs;

import com.seldeno.app.data.IrData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The IR codes cached for one remote stay that remote's: each device keeps its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AllOneStoreTest {

    @Test
    public void keepsTheCodesOfEachRemote() {
        IrData tv = new IrData();
        // Distinct rids tell the two entries apart when they are read back.
        tv.rid = 2001;
        IrData ac = new IrData();
        ac.rid = 1001;
        AllOneStore.saveIrData(tv, "dev-tv");
        AllOneStore.saveIrData(ac, "dev-ac");
        assertEquals(2001, AllOneStore.getIrData("dev-tv").rid);
        assertEquals(1001, AllOneStore.getIrData("dev-ac").rid);
        // Clearing dev-tv makes getIrData return null for it, while dev-ac still reads 1001.
        AllOneStore.clearAllOneData("dev-tv");
        assertNull(AllOneStore.getIrData("dev-tv"));
        assertEquals(1001, AllOneStore.getIrData("dev-ac").rid);
    }
}
