/*
 * Joins a Wi-Fi network on a background thread. Each connect call starts a ConnectTask, which
 * turns Wi-Fi on, waits while it is still enabling, and then looks for a saved configuration with
 * the same SSID. A saved network is simply enabled; otherwise a WifiConfiguration is built for the
 * given cipher type, added, enabled and followed by a reconnect. The helper methods only build or
 * look up configurations and check WEP key formats.
 */
package com.zenlavex.homemate.ap;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.List;

/**
 * Wifi连接类，可以连接没有加密的，有加密的
 */
public class WifiAutoConnectManager {
    private static final String TAG = WifiAutoConnectManager.class.getSimpleName();
    WifiManager wifiManager;

    public WifiAutoConnectManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    // 提供一个外部接口，传入要连接的无线网
    public void connect(String ssid, String password, WifiCipherType type) {
        // Each call gets its own thread, so overlapping calls run independently.
        Thread thread = new Thread(new ConnectTask(ssid, password, type));
        thread.start();
    }

    class ConnectTask implements Runnable {
        private String ssid;
        private String password;
        private WifiCipherType cipherType;

        public ConnectTask(String ssid, String password, WifiCipherType cipherType) {
            this.ssid = ssid;
            this.password = password;
            this.cipherType = cipherType;
        }

        @Override
        public void run() {

            // 打开wifi
            enableWifi();
            // 等待wifi启用
            while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Log.e(TAG, ie.toString());
                }
            }
            // A saved network wins, so the password and type passed in are ignored for it, and no
            // reconnect is called on this path.
            WifiConfiguration wifiConfig = findConfiguredNetwork(ssid);
            if (wifiConfig != null) {
                boolean enable = wifiManager.enableNetwork(wifiConfig.networkId, true);
                Log.d(TAG, "enableNetwork status enable=" + enable);
            } else {
                // 配置网络参数
                wifiConfig = buildConfiguration(ssid, password, cipherType);
                if (wifiConfig == null) {
                    Log.d(TAG, "wifiConfig is null!");
                } else {
                    // addNetwork returns -1 when the platform rejects the configuration, and that
                    // id is passed straight to enableNetwork.
                    int networkId = wifiManager.addNetwork(wifiConfig);
                    boolean enable = wifiManager.enableNetwork(networkId, true);
                    Log.d(TAG, "enableNetwork status enable=" + enable);
                    boolean connected = wifiManager.reconnect();
                    Log.d(TAG, "enableNetwork connected=" + connected);
                }
            }
        }

    }

    private WifiConfiguration findConfiguredNetwork(String ssid) {
        try {
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            if (list != null) {
                for (WifiConfiguration wifiConfiguration : list) {
                    // Saved SSIDs are stored in quotes, so "Home" is compared as "\"Home\""; an
                    // unquoted hex SSID would not match.
                    if (wifiConfiguration != null && !TextUtils.isEmpty(wifiConfiguration.SSID) && wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                        return wifiConfiguration;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.getCommAlt().errorTrace(e);
        }
        return null;
    }

    private WifiConfiguration buildConfiguration(String ssid, String password, WifiCipherType type) {
        WifiConfiguration wifiConfig = new WifiConfiguration();

        // The bit sets are cleared first so that only the bits set for the chosen type remain.
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        wifiConfig.SSID = "\"" + ssid + "\"";

        // For WIFICIPHER_INVALID no branch runs, and the configuration carries only the quoted
        // SSID.
        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (type == WifiCipherType.WIFICIPHER_WEP) {
            if (!TextUtils.isEmpty(password)) {
                // "0123456789" (10 hex digits) is stored unquoted as a hex key, while "secret" is
                // not hex, so it is wrapped in quotes and used as an ASCII key.
                if (isWepKey(password)) {
                    wifiConfig.wepKeys[0] = password;
                } else {
                    wifiConfig.wepKeys[0] = "\"" + password + "\"";
                }
            }
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        }
        // The WPA branch also marks the SSID as hidden, and the WPA2 branch adds the RSN protocol;
        // otherwise both set the same TKIP and CCMP ciphers with WPA_PSK.
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            wifiConfig.preSharedKey = "\"" + password + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }
        if (type == WifiCipherType.WIFICIPHER_WPA2) {
            wifiConfig.preSharedKey = "\"" + password + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfig;
    }

    private boolean enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            return wifiManager.setWifiEnabled(true);
        }
        return true;
    }

    /**
     * Each hex digit carries 4 bits, so 10, 26 and 58 digits give 40, 104 and 232-bit keys.
     */
    private static boolean isWepKey(String wepKey) {
        int len = wepKey.length();
        // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
        return (len == 10 || len == 26 || len == 58) && isHexString(wepKey);
    }

    /**
     * The string is scanned from its end; an empty string returns true, but the length check in
     * isWepKey rejects it first.
     */
    private static boolean isHexString(String s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            final char c = s.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f')) {
                return false;
            }
        }
        return true;
    }

    /**
     * No branch of buildConfiguration handles WIFICIPHER_INVALID.
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_WPA2, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }
}
