// Stand-in for the AMap 2D map SDK (not served): a plain stand-in, only what the app calls. The map
// keeps its camera and overlays in memory and draws no tiles; screen points map to coordinates by
// the Web Mercator scale of the current zoom around the camera target.
package com.amap.api.maps2d.model;

public class MyLocationStyle {

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }
}
