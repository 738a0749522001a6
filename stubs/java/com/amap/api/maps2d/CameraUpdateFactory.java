// Stand-in for the AMap 2D map SDK (not served): a plain stand-in, only what the app calls. The map
// keeps its camera and overlays in memory and draws no tiles; screen points map to coordinates by
// the Web Mercator scale of the current zoom around the camera target.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(target, 0);
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(null, amount);
    }
}
