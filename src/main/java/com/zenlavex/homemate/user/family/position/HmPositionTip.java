package com.zenlavex.homemate.user.family.position;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;

import java.io.Serializable;

/**
 * A place found by the position search, kept in the search history (as JSON) and handed back to
 * the map screen: its name, district, address, POI id and coordinate.
 */
public class HmPositionTip implements Serializable {
    private String name;
    private String district;
    private String address;
    private String poiId;
    private double latitude;
    private double longitude;

    public static HmPositionTip getHmPositionTip(Tip tip) {
        HmPositionTip positionTip = new HmPositionTip();
        positionTip.name = tip.getName();
        positionTip.district = tip.getDistrict();
        positionTip.address = tip.getAddress();
        positionTip.poiId = tip.getPoiID();
        LatLonPoint point = tip.getPoint();
        if (point != null) {
            positionTip.latitude = point.getLatitude();
            positionTip.longitude = point.getLongitude();
        }
        return positionTip;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "HmPositionTip{name=" + name + ", district=" + district + ", address=" + address + "}";
    }
}
