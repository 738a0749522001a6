// Stand-in for the AMap search SDK (not served): a plain stand-in, only what the app calls. There is
// no map data here: answers are built from the coordinates or keywords given.
// The address is the coordinate itself; province, city and district are the names the host's Geocoder
// gives for it (admin area, locality, sub-locality), empty without them.
package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class RegeocodeAddress {

    private final String formatAddress;
    private final Address address;

    RegeocodeAddress(LatLonPoint point, Address address) {
        formatAddress = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
        this.address = address;
    }

    private static String nonNull(String name) {
        return name == null ? "" : name;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return address == null ? "" : nonNull(address.getAdminArea());
    }

    public String getCity() {
        return address == null ? "" : nonNull(address.getLocality());
    }

    public String getDistrict() {
        return address == null ? "" : nonNull(address.getSubLocality());
    }

    public StreetNumber getStreetNumber() {
        return new StreetNumber();
    }

    @Override
    public String toString() {
        return formatAddress;
    }
}
