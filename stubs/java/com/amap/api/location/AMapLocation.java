// Stand-in for the AMap location SDK (not served): a plain stand-in, only what the app calls. The
// position is the host's own last known location (Android LocationManager), never an invented one.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** 0: a fix; 12: no location permission; 13: the host has no location. */
    private int errorCode;
    private String errorInfo = "success";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
