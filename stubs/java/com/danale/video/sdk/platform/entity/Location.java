// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.entity;

public class Location {

    public void setLatitude(double latitude) {
    }

    public void setLongitude(double longitude) {
    }
}
