package com.zenlavex.homemate.device.ap;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenlavex.homemate.ap.ApConstants;
import com.zenlavex.homemate.ap.SocketClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;

import console.ScreenDriver;
import standin.StandInsRule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's Wi-Fi for the access-point tests: at home on "HomeWiFi", the CO sensor's access point
 * in sight, and the way from the access-point search to the sensor's choice page.
 */
final class DeviceAccessPoint {
    static final String DEVICE_MAC = "acf0c0000003";

    private DeviceAccessPoint() {
    }

    static void atHome() {
        WifiManager wifiManager = wifiManager();
        wifiManager.setWifiEnabled(true);
        networksInSight();
        joinWifi("HomeWiFi", 0xc0a80101);
    }

    /** A new scan sees the access point and the home network (the app edits the list it gets). */
    static void networksInSight() {
        shadowOf(wifiManager()).setScanResults(new ArrayList<>(Arrays.asList(network(ApConstants.DEFAULT_SSID, "[ESS]"),
                network("HomeWiFi", "[WPA2-PSK-CCMP][ESS]"))));
    }

    /** The access-point connection and set-up state are per process: each test ends them. */
    static void reset() {
        SocketClient.getInstance().destroy();
        ApConfigManager.getInstance().release();
    }

    /**
     * From the search for the device's access point (as the add page opens it once location may be
     * used) to the device's choice page, the access point joined on the way (cmd 79 answered).
     */
    static void reachChoicePage(ScreenDriver screen, StandInsRule servers) {
        screen.start(ApConfigSearchActivity.class, new Intent().putExtra("add_device_scheme", "sensor/co")
                .putExtra("deviceTypeName", "CO sensor").putExtra("oldSSID", "HomeWiFi"));
        choicePageFromSearch(screen, servers);
    }

    /** The rest of reachChoicePage, from the search for the access point shown. */
    static void choicePageFromSearch(ScreenDriver screen, StandInsRule servers) {
        assertTrue(screen.waitFor(15000, () -> screen.current() instanceof ApConfig4Activity));
        joinWifi(ApConstants.DEFAULT_SSID, 0xac1ffe01);
        screen.type("wifiPwdEditText", "homepass1");
        screen.tap("configStartButton");
        assertTrue(screen.waitFor(10000, () -> screen.current() instanceof ApConfig3Activity));
        assertNotNull(servers.await(79, null));
    }

    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "a4:56:02:00:00:" + (ssid.length() < 10 ? "0" : "") + ssid.length();
        result.capabilities = capabilities;
        result.frequency = 2437;
        result.level = -45;
        return result;
    }

    /** The phone is on the network ssid, whose gateway is the given address (as an int, a.b.c.d). */
    private static void joinWifi(String ssid, int gateway) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setBSSID("a4:56:02:11:22:33");
        shadowOf(wifiManager()).setConnectionInfo(info);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = Integer.reverseBytes(gateway);
        shadowOf(wifiManager()).setDhcpInfo(dhcpInfo);
    }
}
