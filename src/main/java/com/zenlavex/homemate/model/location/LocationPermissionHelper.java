package com.zenlavex.homemate.model.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * The phone's location service, which finding the user's place needs besides the permission.
 */
public class LocationPermissionHelper {

    /**
     * Whether a location provider (GPS or network) is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
