// Stand-in for the AMap geofence SDK (not served): a plain stand-in, only what the app calls. Fences
// are kept in memory; a fence is judged against the host's last known location (Android
// LocationManager) when it is added or resumed, and the result is broadcast to the pending action.
package com.amap.api.fence;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.location.DPoint;

public class GeoFence implements Parcelable {

    public static final int STATUS_IN = 1;
    public static final int STATUS_OUT = 2;

    final String fenceId;
    final String customId;
    final DPoint center;
    final float radius;

    GeoFence(String fenceId, String customId, DPoint center, float radius) {
        this.fenceId = fenceId;
        this.customId = customId;
        this.center = center;
        this.radius = radius;
    }

    public String getCustomId() {
        return customId;
    }

    public DPoint getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return "GeoFence{" + fenceId + "," + customId + "," + center + "," + radius + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fenceId);
        dest.writeString(customId);
        dest.writeDouble(center.getLatitude());
        dest.writeDouble(center.getLongitude());
        dest.writeFloat(radius);
    }

    public static final Creator<GeoFence> CREATOR = new Creator<GeoFence>() {
        @Override
        public GeoFence createFromParcel(Parcel in) {
            return new GeoFence(in.readString(), in.readString(), new DPoint(in.readDouble(), in.readDouble()), in.readFloat());
        }

        @Override
        public GeoFence[] newArray(int size) {
            return new GeoFence[size];
        }
    };
}
