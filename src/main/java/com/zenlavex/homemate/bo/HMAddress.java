/*
 * Holds one address, city, district and pair of coordinates in a Serializable holder with
 * pass-through accessors.
 */
package com.zenlavex.homemate.bo;

import java.io.Serializable;

/**
 * A family position as stored in the family position JSON.
 */
public class HMAddress implements Serializable {
    private String address;
    private String city;
    /**
     * district has a getter but no setter, so this class offers no way to assign it and it reads
     * null unless filled by other means.
     */
    private String district;
    /**
     * Coordinates stay strings; nothing here parses or range-checks them.
     */
    private String latitude;
    private String longitude;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
