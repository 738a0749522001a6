/*
 * Orders CountryInfo by initial through PinyinComparator.compareInitials, so null or "#" initials
 * come last. Ties are broken by country name, ignoring case, and a null name counts as empty, so
 * it sorts first.
 */
package com.zenlavex.homemate.view.custom.sortlistview;

import com.seldeno.app.data.CountryInfo;

import java.util.Comparator;

/**
 * Countries by their initial letter (A-Z, "#" last), then by name.
 */
public class CountryComparator implements Comparator<CountryInfo> {

    @Override
    public int compare(CountryInfo a, CountryInfo b) {
        int byInitial = PinyinComparator.compareInitials(a.getInitial(), b.getInitial());
        if (byInitial != 0) {
            return byInitial;
        }
        String nameA = a.getCountryName() != null ? a.getCountryName() : "";
        String nameB = b.getCountryName() != null ? b.getCountryName() : "";
        return nameA.compareToIgnoreCase(nameB);
    }
}
