// Stand-in for the AMap search SDK (not served): a plain stand-in, only what the app calls. There is
// no map data here: answers are built from the coordinates or keywords given.
// Without a gazetteer the address is the coordinate itself: no province, city or district names.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class RegeocodeAddress {

    private final String formatAddress;

    RegeocodeAddress(LatLonPoint point) {
        formatAddress = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public StreetNumber getStreetNumber() {
        return new StreetNumber();
    }

    @Override
    public String toString() {
        return formatAddress;
    }
}
