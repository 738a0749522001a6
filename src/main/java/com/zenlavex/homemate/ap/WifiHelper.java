/*
 * Wraps the Android WifiManager for the AP pairing flow: switching Wi-Fi on, scanning for a target
 * SSID, reading the current SSID and gateway, deciding whether the current network is open and
 * joining networks through WifiAutoConnectManager. Every instance method tolerates a null
 * WifiManager by returning false, null or doing nothing. isInTargetNetwork combines getCurrentSsid
 * and getGatewayIp, and the static helpers map EntityWifi fields and ScanResult capability strings
 * to the cipher names that connectWithCipher accepts: "NONE", "WEP", "WPA" and "WPA2".
 */
package com.zenlavex.homemate.ap;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.NetworkUtil;

import java.util.List;

public class WifiHelper {

    private static final String TAG = WifiHelper.class.getSimpleName();

    private WifiManager wifiManager;
    private WifiAutoConnectManager autoConnectManager;


    public WifiHelper(Context context){
        wifiManager = NetworkUtil.getWifiManager(context);
        autoConnectManager = new WifiAutoConnectManager(wifiManager);
    }

    /**
     * Returns false without a WifiManager; otherwise whatever setWifiEnabled reports.
     */
    public boolean setWifiEnabled(boolean enabled) {
        boolean result = false;
        if (wifiManager == null) {
            result = false;
        } else {
            result = wifiManager.setWifiEnabled(enabled);
            DebugLog.getWifiLog().debug("isWifiEnabled:" +enabled);
            DebugLog.getWifiLog().debug("isWifiEnabled result:" + result);
        }
        return result;
    }

    public boolean isWifiEnabled() {
        if(wifiManager == null){
            return false;
        }

        int wifiState = wifiManager.getWifiState();

        // An ENABLING state counts as enabled, so true can come before Wi-Fi is fully up.
        if(wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING){
            return true;
        }
        return false;
    }

    /**
     * Returns "" for a null target or a failed scan, "empty" when no usable results exist, and
     * otherwise the first unquoted SSID containing the target, or "" when none does.
     */
    public String scanForSsid(String targetSsid) {
        String result = "";
        if(targetSsid == null){
            return result;
        }

        if(wifiManager != null && wifiManager.startScan()) {
            // 取得扫描结果
            List<ScanResult> wifiList = wifiManager.getScanResults();

            if (wifiList == null || wifiList.isEmpty()) {
                return "empty";
            }

            // A single result whose BSSID is all zeros is treated like no results, as the log line
            // ties it to disabled location permission.
            if (wifiList.size() == 1 && "00:00:00:00:00:00".equals(wifiList.get(0).BSSID)) {
                DebugLog.getCommAlt().warn("禁用定位权限扫描结果");
                return "empty";
            }

            for (ScanResult scanResult : wifiList) {
                String ssid = scanResult.SSID;
                if (ssid != null) {
                    DebugLog.getWifiLog().debug("ssid:" +ssid);
                    result = PacketCodec.stripQuotes(ssid);
                    if(result.contains(targetSsid)){
                        return result;
                    }
                }
            }
        } else {
            Log.e(TAG, "scan fail");
        }
        return "";
    }

    /**
     * Looks up the configured network whose unquoted SSID and network id both match the current
     * connection and reports whether it uses no key at all.
     */
    public boolean isCurrentNetworkOpen() {
        if (wifiManager == null) {
            return false;
        }
        // 得到配置好的网络连接
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return false;
        }

        WifiInfo connectionInfo = getConnectionInfo();
        String currentSSID = PacketCodec.stripQuotes(connectionInfo.getSSID());

        boolean isOpen = false;
        for (WifiConfiguration wifiConfiguration : configuredNetworks) {
            if (currentSSID.equals(PacketCodec.stripQuotes(wifiConfiguration.SSID))
                    && connectionInfo.getNetworkId() == wifiConfiguration.networkId) {
                // Any WPA-PSK, WPA-EAP or 802.1X key management means a secured network.
                if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                        || wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                        || wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                    isOpen = false;
                } else {
                    // 这种情况就是通常所说的wep加密
                    if (wifiConfiguration.wepKeys[0] == null) {
                        // With none of those, an empty first WEP key slot is taken as an open
                        // network and a set one as WEP.
                        isOpen = true;
                    } else {
                        isOpen = false;
                    }
                }
                return isOpen;
            }
        }
        return isOpen;
    }




    /**
     * Joins the SSID with no password; a null or empty SSID does nothing.
     */
    public void connectOpen(String mSSID) {
        DebugLog.getApLog().info("ssid=" + mSSID );
        if(autoConnectManager != null && !TextUtils.isEmpty(mSSID)){
            autoConnectManager.connect(mSSID, "", WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS);
        }
    }

    public void connectWithCipher(String mSSID, String mPassword, String mCipherType) {
        DebugLog.getApLog().info("ssid=" + mSSID + " type=" + mCipherType );
        if(autoConnectManager != null && !TextUtils.isEmpty(mSSID)){
            // Only the four names produced by getSecurityType or getScanResultSecurity select a
            // cipher; any other name makes no connection attempt.
            switch (mCipherType){
                case "WEP":
                    autoConnectManager.connect(mSSID, mPassword, WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WEP);
                    break;
                case "WPA":
                    autoConnectManager.connect(mSSID, mPassword, WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
                    break;
                case "WPA2":
                    autoConnectManager.connect(mSSID, mPassword, WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA2);
                    break;
                case "NONE":
                    autoConnectManager.connect(mSSID, mPassword, WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Open auth with no or NONE encryption gives "NONE"; WPA2 is tested before WPA because "WPA2"
     * also contains "WPA"; anything else falls to "WEP", e.g. auth "OPEN" with enc "WEP".
     */
    public static String getSecurityType(EntityWifi wifiItem) {
        String auth = wifiItem.getAuth();
        String enc = wifiItem.getEnc();
        String security = "NONE";

        if((auth == null || auth.equals("OPEN"))
                && ((enc == null) || enc.equals("NONE"))) {
            security = "NONE";
        } else if (auth != null && auth.contains("WPA2")) {
            security = "WPA2";
        } else if (auth != null && auth.contains("WPA")) {
            security = "WPA";
        } else {
            security = "WEP";
        }
        return security;
    }

    public static String getScanResultSecurity(ScanResult scanResult) {
        final String cap = scanResult.capabilities;
        final String[] securityModes = { "WEP", "WPA", "WPA2", "wep", "wpa" };
        // Any mode word found triggers the checks below, which rank WPA2 over WPA over WEP, e.g.
        // "[WPA2-PSK-CCMP][ESS]" gives "WPA2" and "[ESS]" gives "NONE".
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (cap.contains(securityModes[i])) {
                if(cap.contains("WPA2") || cap.contains("wpa2") ) {
                    return "WPA2";
                }

                if(cap.contains("WPA") || cap.contains("wpa") ) {
                    return "WPA";
                }

                if(cap.contains("WEP") || cap.contains("wep")) {
                    return "WEP";
                }

            }
        }
        return "NONE";
    }


    /**
     * Returns null without a WifiManager or connection info, "" when the BSSID is null or all
     * zeros, and otherwise the SSID without quotes.
     */
    public String getCurrentSsid() {
        WifiInfo wifiInfo = getConnectionInfo();

        String ssid = null;

        if(wifiInfo != null){
            String bssid = wifiInfo.getBSSID();
            if (bssid != null) {
                if (bssid.equals("00:00:00:00:00:00")) {
                    ssid = "";
                } else {
                    // 得到SSID
                    ssid = wifiInfo.getSSID();
                    ssid = PacketCodec.stripQuotes(ssid);
                    DebugLog.getWifiLog().debug("ssid:" +ssid);
                }
            } else {
                ssid = "";
            }
        }
        return ssid;
    }


    public boolean isInTargetNetwork(String targetSsid) {
        boolean isInTargetNetwork = false;

        String ssid = getCurrentSsid();
        // An empty SSID still counts as a candidate, so the gateway check alone decides the
        // result.
        if (TextUtils.isEmpty(ssid)) {
            isInTargetNetwork = true;
        } else {
            if (ssid.contains(targetSsid)) {
                isInTargetNetwork = true;
            }
        }

        if (isInTargetNetwork) {
            String gatewayIp = getGatewayIp();
            if (gatewayIp == null || gatewayIp.equals("0.0.0.0")) {
                isInTargetNetwork = false;
            } else if (!gatewayIp.startsWith("172.31.254")
                    && !gatewayIp.startsWith("192.168.5")
                    && !gatewayIp.startsWith("192.168.2")){
                isInTargetNetwork = false;
            }
        }

        return isInTargetNetwork;
    }

    public WifiInfo getConnectionInfo(){
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
            DebugLog.getWifiLog().debug("wifiInfo:" +wifiInfo);
        }
        return wifiInfo;
    }

    public String getGatewayIp() {
        DhcpInfo dhcpInfo = getDhcpInfo();

        String ip = null;

        if (dhcpInfo != null) {
            int gatewayInt = dhcpInfo.gateway;
            // 得到网关IP
            ip = Formatter.formatIpAddress(gatewayInt);
            DebugLog.getApLog().debug("dhcpIp:" +ip);
        }
        return ip;
    }

    public DhcpInfo getDhcpInfo(){
        DhcpInfo dhcpInfo = null;
        if (wifiManager != null) {
            dhcpInfo = wifiManager.getDhcpInfo();
            DebugLog.getWifiLog().debug("dhcpInfo:" +dhcpInfo);
        }
        return dhcpInfo;
    }

    /**
     * 判断扫描结果是否带有加密（能力描述为空、[ESS]或[WPS][ESS]时返回false）
     * @param scanResult
     * @return
     */
    public static boolean isValidScanResult(ScanResult scanResult){
        // Null capabilities count as valid; only an empty string, "[ESS]" or "[WPS][ESS]" after
        // trimming returns false.
        if (scanResult.capabilities != null) {
            String cap =scanResult.capabilities.trim();
            if (cap != null && (cap.equals("") || cap.equals("[ESS]") || cap.equals("[WPS][ESS]"))) {
                return false;
            }
        }
        return true;
    }



    /**
     * Returns null when there is no WifiManager or startScan returns false; otherwise the results
     * the manager currently holds.
     */
    public List<ScanResult> scanResults() {
        if(wifiManager == null || (!wifiManager.startScan())){
            return null;
        }
        // 取得扫描结果
        return wifiManager.getScanResults();
    }
}
