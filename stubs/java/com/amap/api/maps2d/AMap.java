// Stand-in for the AMap 2D map SDK (not served): a plain stand-in, only what the app calls. The map
// keeps its camera and overlays in memory and draws no tiles; screen points map to coordinates by
// the Web Mercator scale of the current zoom around the camera target.
package com.amap.api.maps2d;

import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    final View view;
    /** The camera: the coordinate at the view's centre, and the zoom level (3 to 19). */
    LatLng target = new LatLng(0, 0);
    float zoom = 10;
    /** Markers, circles and polylines now on the map. */
    final List<Object> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    OnMapClickListener clickListener;
    OnMapTouchListener touchListener;

    AMap(View view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom = Math.max(3, Math.min(19, zoom + update.zoomBy));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, overlays);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, overlays);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, overlays);
    }
}
