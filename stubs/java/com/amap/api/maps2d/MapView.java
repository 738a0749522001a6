// Stand-in for the AMap 2D map SDK (not served): a plain stand-in, only what the app calls. The map
// keeps its camera and overlays in memory and draws no tiles; screen points map to coordinates by
// the Web Mercator scale of the current zoom around the camera target.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Touches go to the map's touch listener; a tap (up near where it went down) also to its click
     * listener with the coordinate under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null
                && Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
            map.clickListener.onMapClick(map.getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
        }
        return true;
    }
}
