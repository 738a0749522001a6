package com.zenlavex.homemate.bo.lock.response;

/**
 * A Wi-Fi network the lock found (cmd 162). enc 1 = open.
 */
public class ScanSsidReport extends PropertyReport {
    private int seq;
    private String ssid;
    private int rssi;
    private int enc;

    public int getSeq() {
        return seq;
    }

    public String getSsid() {
        return ssid;
    }

    public int getRssi() {
        return rssi;
    }

    public int getEnc() {
        return enc;
    }
}
