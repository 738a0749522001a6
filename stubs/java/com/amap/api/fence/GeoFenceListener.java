// Stand-in for the AMap geofence SDK (not served): a plain stand-in, only what the app calls. Fences
// are kept in memory; a fence is judged against the host's last known location (Android
// LocationManager) when it is added or resumed, and the result is broadcast to the pending action.
package com.amap.api.fence;

import java.util.List;

public interface GeoFenceListener {

    void onGeoFenceCreateFinished(List<GeoFence> fences, int errorCode, String customId);
}
