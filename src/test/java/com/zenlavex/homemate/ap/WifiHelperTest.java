package com.zenlavex.homemate.ap;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone counts as joined to a device's access point only on a network whose name contains the
 * access point's (or whose name cannot be read) and whose gateway is in one of the devices' address
 * ranges.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiHelperTest {

    private boolean joinedWith(String ssid, String gateway) {
        return joinedWith(ssid, "a4:56:02:11:22:33", gateway);
    }

    private boolean joinedWith(String ssid, String bssid, String gateway) {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcpInfo = new DhcpInfo();
        String[] parts = gateway.split("\\.");
        dhcpInfo.gateway = Integer.parseInt(parts[0]) | Integer.parseInt(parts[1]) << 8
                | Integer.parseInt(parts[2]) << 16 | Integer.parseInt(parts[3]) << 24;
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        return new WifiHelper(context).isInTargetNetwork(ApConstants.DEFAULT_SSID);
    }

    @Test
    public void deviceAccessPointIsRecognisedByNameAndGatewayRange() {
        assertTrue(joinedWith(ApConstants.DEFAULT_SSID + "-3F2A", "172.31.254.1"));
        assertTrue(joinedWith(ApConstants.DEFAULT_SSID, "192.168.5.1"));
        assertTrue(joinedWith(ApConstants.DEFAULT_SSID, "192.168.2.254"));
        // When the network's name cannot be read, the gateway alone decides.
        assertTrue(joinedWith("HomeWiFi", null, "172.31.254.1"));
    }

    @Test
    public void otherNetworksAreNotTheAccessPoint() {
        assertFalse(joinedWith("HomeWiFi", "172.31.254.1"));
        assertFalse(joinedWith(ApConstants.DEFAULT_SSID, "192.168.1.1"));
        assertFalse(joinedWith(ApConstants.DEFAULT_SSID, "0.0.0.0"));
    }
}
