// Stand-in for the AMap search SDK (not served): a plain stand-in, only what the app calls. There is
// no map data here: answers are built from the coordinates or keywords given.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

    private final String name;
    private final String district;
    private final LatLonPoint point;

    Tip(String name, String district, LatLonPoint point) {
        this.name = name;
        this.district = district;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return "";
    }

    /** The coordinate when the keyword was one ("latitude,longitude"); none is known for a name. */
    public LatLonPoint getPoint() {
        return point;
    }

    /** A place with a coordinate is a point of interest; its id is the coordinate. */
    public String getPoiID() {
        return point == null ? "" : point.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
