package console;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The console phone's Wi-Fi: at home on "HomeWiFi", a Wi-Fi device's access point (ZENLAVEX_AP) in
 * sight. A network the app enables is joined as a phone joins it: the phone leaves its network, and
 * a moment later is on the new one (gateway 172.31.254.1 in the access point, 192.168.1.1 at home),
 * each change broadcast.
 */
@Implements(WifiManager.class)
public class PhoneWifi extends ShadowWifiManager {
    static final String HOME = "HomeWiFi";
    private static final String AP = "ZENLAVEX_AP";
    private static final long JOIN_MS = 2000;

    /** The phone at home, the home network and the device's access point seen. */
    static void atHome() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(network(AP, "[ESS]"),
                network(HOME, "[WPA2-PSK-CCMP][ESS]"))));
        on(HOME);
    }

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        WifiConfiguration config = getWifiConfiguration(netId);
        if (enabled && attemptConnect && config != null && config.SSID != null) {
            final String ssid = config.SSID.replace("\"", "");
            Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> connected(false));
            main.postDelayed(() -> {
                on(ssid);
                connected(true);
            }, JOIN_MS);
        }
        return enabled;
    }

    /** The network enableNetwork picked is joined (above), not at once. */
    @Implementation
    @Override
    protected boolean reconnect() {
        return true;
    }

    /** A new list each time, as a phone's: the app may edit the one it gets. */
    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        return new ArrayList<>(super.getScanResults());
    }

    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = AP.equals(ssid) ? "a4:56:02:00:00:01" : "a4:56:02:00:00:02";
        result.capabilities = capabilities;
        result.frequency = 2437;
        result.level = -45;
        return result;
    }

    /** The phone's connection info and DHCP gateway are those of the network ssid. */
    private static void on(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(AP.equals(ssid) ? "a4:56:02:00:00:01" : "a4:56:02:00:00:02");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = Integer.reverseBytes(ssid.startsWith("ZENLAVEX_") ? 0xac1ffe01 : 0xc0a80101);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** The phone is on Wi-Fi (or on no network), broadcast as the system does. */
    static void connected(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
