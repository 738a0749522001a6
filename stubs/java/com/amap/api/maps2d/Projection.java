// Stand-in for the AMap 2D map SDK (not served): a plain stand-in, only what the app calls. The map
// keeps its camera and overlays in memory and draws no tiles; screen points map to coordinates by
// the Web Mercator scale of the current zoom around the camera target.
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;

public class Projection {

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    /**
     * The coordinate under a point of the map view (view pixels; the view's centre is the target).
     */
    public LatLng fromScreenLocation(Point point) {
        LatLng target = map.target;
        double metersPerPixel = 156543.03392 * Math.cos(Math.toRadians(target.latitude)) / Math.pow(2, map.zoom);
        double dx = (point.x - map.view.getWidth() / 2.0) * metersPerPixel;
        double dy = (point.y - map.view.getHeight() / 2.0) * metersPerPixel;
        double lat = target.latitude - Math.toDegrees(dy / 6378137.0);
        double lng = target.longitude + Math.toDegrees(dx / (6378137.0 * Math.cos(Math.toRadians(target.latitude))));
        return new LatLng(lat, lng);
    }
}
