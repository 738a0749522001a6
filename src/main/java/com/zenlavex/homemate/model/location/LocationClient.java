package com.zenlavex.homemate.model.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Finds where the phone is (the newest location any provider knows) and where that is (country,
 * province, city through the Geocoder), and reports it with result 0; result 1 when no location
 * is known or it may not be read.
 */
public abstract class LocationClient {
    private final Context context;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void start() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            onLocationResult("", "", "", 0, 0, 1);
            return;
        }
        String country = "";
        String province = "";
        String city = "";
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                country = address.getCountryName();
                province = address.getAdminArea();
                city = address.getLocality();
            }
        } catch (Exception e) {
            // no place names: the coordinates still count
        }
        onLocationResult(country, province, city, best.getLongitude(), best.getLatitude(), 0);
    }

    public abstract void onLocationResult(String country, String province, String city, double longitude,
                                          double latitude, int remainTimesOfRequest);
}
