// Stand-in for the AMap 2D map SDK (not served): a plain stand-in, only what the app calls. The map
// keeps its camera and overlays in memory and draws no tiles; screen points map to coordinates by
// the Web Mercator scale of the current zoom around the camera target.
package com.amap.api.maps2d.model;

import java.util.List;

public final class Polyline {

    private final List<Object> overlays;
    final PolylineOptions options;

    /** Added to (and removed from) the given list of the map's overlays. */
    public Polyline(PolylineOptions options, List<Object> overlays) {
        this.options = options;
        this.overlays = overlays;
        overlays.add(this);
    }

    public void remove() {
        overlays.remove(this);
    }
}
