/*
 * Looks up the capabilities string of a scanned Wi-Fi network by its SSID.
 */
package com.zenlavex.homemate.device.danale;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiCapabilityUtils {

    /***
     * 根据SSID获取扫描到的wifi的capabilities(加密方式等)
     * @param ssid wifi的SSID
     * **/
    public static String getCapabilities(WifiManager wifiManager,String ssid) {
        if (wifiManager == null) {
            return null;
        }

        List < ScanResult > usableWifi = wifiManager.getScanResults();
        if (usableWifi == null || usableWifi.size() <= 0) {
            return null;
        }

        // Returns the first result whose SSID matches exactly; null means no manager, no scan
        // results or no match.
        for (ScanResult result: usableWifi) {
            if (result.SSID.equals(ssid)) {

                return result.capabilities;
            }
        }

        return null;

    }
}
