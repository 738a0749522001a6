package com.zenlavex.homemate.device.magiccube.add;

import com.seldeno.app.data.BrandList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The letter bar finds a letter among all brands (after the hot brands), whatever their number.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandListAdapterTest {

    private static BrandList.Brand brand(String initial) {
        BrandList.Brand b = new BrandList.Brand();
        b.initial = initial;
        return b;
    }

    @Test
    public void findsALetterAfterTheHotBrands() {
        // Three brands: the same three as hot brands, then sorted.
        List<BrandList.Brand> shown = new ArrayList<>();
        for (String initial : new String[]{"S", "G", "M", "G", "M", "S"}) {
            shown.add(brand(initial));
        }
        BrandListAdapter adapter = new BrandListAdapter(RuntimeEnvironment.getApplication(), shown, true, null);
        assertEquals(3, adapter.getPositionForSection('G'));
        assertEquals(5, adapter.getPositionForSection('S'));
        adapter.updateBrands(shown.subList(3, 6), false);
        assertEquals(0, adapter.getPositionForSection('G'));
    }
}
