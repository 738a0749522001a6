// Stand-in for the AMap location SDK (not served): a plain stand-in, only what the app calls. The
// position is the host's own last known location (Android LocationManager), never an invented one.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
