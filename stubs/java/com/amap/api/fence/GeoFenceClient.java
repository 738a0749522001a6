// Stand-in for the AMap geofence SDK (not served): a plain stand-in, only what the app calls. Fences
// are kept in memory; a fence is judged against the host's last known location (Android
// LocationManager) when it is added or resumed, and the result is broadcast to the pending action.
package com.amap.api.fence;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoFenceClient {

    /** Error code of addGeoFence for a fence without a centre or radius. */
    public static final int ERROR_INVALID_PARAMETER = 1;

    private final Context context;
    private final List<GeoFence> fences = new ArrayList<>();
    private GeoFenceListener listener;
    private String action;
    private int activateAction = 1;
    private boolean paused;
    private int nextId;

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Which crossings are reported: 1 entering, 2 leaving, 3 both. */
    public void setActivateAction(int activateAction) {
        this.activateAction = activateAction;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    /** Fence events are broadcast with this action. */
    public void createPendingIntent(String action) {
        this.action = action;
    }

    public void addGeoFence(DPoint center, float radius, String customId) {
        if (center == null || radius <= 0) {
            if (listener != null) {
                listener.onGeoFenceCreateFinished(Collections.<GeoFence>emptyList(), ERROR_INVALID_PARAMETER, customId);
            }
            return;
        }
        GeoFence fence = new GeoFence(String.valueOf(++nextId), customId, center, radius);
        fences.add(fence);
        if (listener != null) {
            listener.onGeoFenceCreateFinished(Collections.singletonList(fence), 0, customId);
        }
        judge(fence);
    }

    public List<GeoFence> getAllGeoFence() {
        return new ArrayList<>(fences);
    }

    public void removeGeoFence() {
        fences.clear();
    }

    public void pauseGeoFence() {
        paused = true;
    }

    public void resumeGeoFence() {
        paused = false;
        for (GeoFence fence : getAllGeoFence()) {
            judge(fence);
        }
    }

    public boolean isPause() {
        return paused;
    }

    /**
     * Broadcasts whether the host's last known position is inside or outside the fence.
     */
    private void judge(GeoFence fence) {
        Location here = lastKnown();
        if (paused || action == null || here == null) {
            return;
        }
        float[] distance = new float[1];
        Location.distanceBetween(here.getLatitude(), here.getLongitude(),
                fence.center.getLatitude(), fence.center.getLongitude(), distance);
        int status = distance[0] <= fence.radius ? GeoFence.STATUS_IN : GeoFence.STATUS_OUT;
        if ((activateAction & status) == 0) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("event", status);
        intent.putExtra("customId", fence.customId);
        intent.putExtra("fenceid", fence.fenceId);
        intent.putExtra("fence", fence);
        context.sendBroadcast(intent);
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
