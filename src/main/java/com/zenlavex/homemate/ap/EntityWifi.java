/*
 * Holds one scanned network as read from the device's answer; it has only getters, and
 * Serializable lets it be written whole with Java serialization.
 */
package com.zenlavex.homemate.ap;

import java.io.Serializable;

/**
 * One Wi-Fi network seen by the device (a cmd 80 answer).
 */
public class EntityWifi implements Serializable {
    private String ssid;
    private String auth;
    private String enc;
    /**
     * An int, so it is 0 when never set.
     */
    private int rssi;

    public String getSsid() {
        return ssid;
    }

    public String getAuth() {
        return auth;
    }

    public String getEnc() {
        return enc;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "EntityWifi{ssid='" + ssid + "', auth='" + auth + "', enc='" + enc + "', rssi=" + rssi + '}';
    }
}
