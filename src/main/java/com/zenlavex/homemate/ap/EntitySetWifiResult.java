package com.zenlavex.homemate.ap;

/**
 * The device's answer to the Wi-Fi settings (cmd 81): 0 when accepted, 404 when it sees no such SSID.
 */
public class EntitySetWifiResult {
    private int result;

    public int getResult() {
        return result;
    }
}
