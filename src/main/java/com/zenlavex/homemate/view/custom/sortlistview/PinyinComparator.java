/*
 * Orders brands by initial, then by ename ignoring case, with a null ename counted as empty.
 * compareInitials is shared with CountryComparator, so both lists group initials the same way.
 */
package com.zenlavex.homemate.view.custom.sortlistview;

import com.seldeno.app.data.BrandList;

import java.util.Comparator;

/**
 * Brands by their initial letter (A-Z, "#" last), then by name.
 */
public class PinyinComparator implements Comparator<BrandList.Brand> {

    static int compareInitials(String a, String b) {
        // null and "#" form one group that sorts after every other initial, and two members of it
        // compare equal. Example: "#" against "b" gives 1.
        boolean aOther = a == null || "#".equals(a);
        boolean bOther = b == null || "#".equals(b);
        if (aOther || bOther) {
            return aOther == bOther ? 0 : (aOther ? 1 : -1);
        }
        // Initials compare ignoring case, so "a" and "A" are equal and the name decides.
        return a.compareToIgnoreCase(b);
    }

    @Override
    public int compare(BrandList.Brand a, BrandList.Brand b) {
        int byInitial = compareInitials(a.initial, b.initial);
        if (byInitial != 0) {
            return byInitial;
        }
        String nameA = a.ename != null ? a.ename : "";
        String nameB = b.ename != null ? b.ename : "";
        return nameA.compareToIgnoreCase(nameB);
    }
}
