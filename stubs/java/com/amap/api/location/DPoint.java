// Stand-in for the AMap location SDK (not served): a plain stand-in, only what the app calls. The
// position is the host's own last known location (Android LocationManager), never an invented one.
package com.amap.api.location;

public class DPoint {

    private double latitude;
    private double longitude;

    public DPoint() {
    }

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "DPoint{" + latitude + "," + longitude + "}";
    }
}
