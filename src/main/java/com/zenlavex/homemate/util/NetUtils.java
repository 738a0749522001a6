/*
 * Answers network questions for the app: whether a connection exists and of what kind, whether the
 * phone is on a gateway's LAN, and what the device's IPv4 address is. getNetworkState and
 * getNetworkType both read the active NetworkInfo from ConnectivityManager, but they return
 * different codes, 0/1/2 versus -1..6. The boolean availability helpers are built on
 * getNetworkState. isLocalLan first compares the current SSID with the value cached for the
 * gateway. It falls back to isSameLan, which compares the first three IP octets of the gateway
 * with the address from getWifiIpAddress or getLocalIpAddress.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenlavex.homemate.ap.ApConstants;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.searchgateway.cache.GatewayIpCache;
import com.zenlavex.searchgateway.cache.GatewayWifiMacCache;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtils {


    public static boolean isZenlavexApWifi(Context context) {
        String ssid = WifiUtil.getSsid(context);
        if (!StringUtil.isEmpty(ssid)) {
            // A match counts if either marker appears anywhere in the SSID, not only at its start;
            // an empty SSID gives false.
            return ssid.indexOf("alink_ZENLAVEX") >= 0 || ssid.indexOf(ApConstants.DEVICE_AP_SSID) >= 0;
        }
        return false;
    }

    public static String getNetTypeName(int type) {
        // Codes outside 1..7 keep this fallback text; for example, type 0 gives NET ERROR-0.
        String typeName = "NET ERROR-" + type;
        switch (type) {
            case 1:
                typeName = "WIFI";
                break;
            case 2:
                typeName = "GPRS";
                break;
            case 3:
                typeName = "ETHERNET";
                break;
            case 4:
                typeName = "GPRS_2";
                break;
            case 5:
                typeName = "GPRS_3";
                break;
            case 6:
                typeName = "GPRS_4";
                break;
            case 7:
                typeName = "GPRS_5";
                break;

        }

        return typeName;
    }

    /**
     * 判断有无网络，0表示未连接，1表示连接wifi或以太网，2表示连接移动网络
     *
     * @param context
     * @return
     */
    public static int getNetworkState(Context context) {
        // State stays 0 for a null context, for no active network, for an unavailable network and
        // for one that is not connected.
        int state = 0;

        if (context == null) {
            DebugLog.getCommAlt().error("context is null");
            return state;
        }
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            DebugLog.getCommAlt().error("networkInfo is null");
            return state;
        }
        if (!networkInfo.isAvailable()) {
            DebugLog.getCommAlt().error("networkInfo not available");
            return state;
        }
        if (networkInfo.isConnected()) {
            int type = networkInfo.getType();
            // Ethernet counts as 1 just like Wi-Fi, so isWifiConnected is also true on ethernet;
            // every other connected type becomes 2.
            if (type == ConnectivityManager.TYPE_WIFI
                    || type == ConnectivityManager.TYPE_ETHERNET) {
                if (type == ConnectivityManager.TYPE_ETHERNET) {
                    DebugLog.getCommAlt().debug("Connected ethernet.");
                }
                state = 1;
            } else {
                state = 2;
            }
        }
        return state;
    }

    /**
     * A null context or a missing service both give null, so callers need only a single null
     * check.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return null;
        } else {
            return connectivity.getActiveNetworkInfo();
        }
    }

    /**
     * 得到网络类型
     * -1:没有连接网络
     * 1:wifi
     * 2:其他移动网络
     * 3:以太网
     * 4:2G
     * 5:3G
     * 6:4G
     */
    public static int getNetworkType(Context context) {
        int netType = -1;
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // A network that exists but is not connected counts as none (-1); unlike getNetworkState,
        // this method does not consult isAvailable.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return netType;
        }
        int nType = networkInfo.getType();
        // A connected type other than Wi-Fi, mobile or ethernet falls through all branches and
        // stays -1, the same value as no connection.
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            switch (nSubType) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = 6;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netType = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    netType = 5;
                    break;
                default:
                    // 中国移动 联通 电信 三种3G制式
                    String subtypeName = networkInfo.getSubtypeName();
                    if (!TextUtils.isEmpty(subtypeName)
                            && (subtypeName.equalsIgnoreCase("TD-SCDMA")
                            || subtypeName.equalsIgnoreCase("WCDMA")
                            || subtypeName.equalsIgnoreCase("CDMA2000"))) {
                        netType = 5;
                    } else {
                        netType = 2;
                    }
                    break;
            }
        } else if (nType == ConnectivityManager.TYPE_ETHERNET) {
            netType = 3;
        }
        return netType;
    }

    /**
     * 连接网络
     *
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        int networkState = getNetworkState(context);
        // Either connected state, 1 or 2, counts as available.
        return networkState != 0;
    }

    /**
     * 是否已连接WiFi
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        int networkState = getNetworkState(context);
        return networkState == 1;
    }

    /**
     * 本机ip与网关ip的前三段是否相同(WiFi或以太网)
     *
     * @param context
     * @param gatewayIp 网关ip
     * @return
     */
    public static boolean isSameLan(Context context, String gatewayIp) {
        if (StringUtil.isEmpty(gatewayIp)) {
            return false;
        }

        boolean isSameLan = false;
        final String[] gatewayIpSplit = gatewayIp.split("\\.");
        if (gatewayIpSplit != null && gatewayIpSplit.length == 4) {
            final String gatewayIp3 = gatewayIpSplit[0] + "." + gatewayIpSplit[1] + "." + gatewayIpSplit[2];
            String myIp = null;
            // Only Wi-Fi (1) and ethernet (3) look up a local address; on mobile or with no
            // network, myIp stays null and the result is false.
            final int type = getNetworkType(context);
            if (type == 1) {
                myIp = getWifiIpAddress(context);
            } else if (type == 3) {
                myIp = getLocalIpAddress();
            }
            DebugLog.getComm().debug("isSameLANByIp()-myIp:" + myIp
                    + ",gatewayIp:" + gatewayIp3 + ",netType:" + type);
            if (!StringUtil.isEmpty(myIp)) {
                isSameLan = myIp.indexOf(gatewayIp3 + ".") == 0;
            }
        } else {
            DebugLog.getComm().error("isSameLANByIp()-ip format error.gatewayIp:" + gatewayIp);
        }

        return isSameLan;
    }


    /**
     * 是否在局域网
     *
     * @param context
     * @return
     */
    public static boolean isLocalLan(Context context, String gatewayUid) {
        boolean isLocal = false;
        if (context == null || StringUtil.isEmpty(gatewayUid)) {
            return false;
        }
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected()) {
            final int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                // The value cached in GatewayWifiMacCache for this gateway is treated as the
                // gateway's SSID and compared with the current one.
                final String lastSSID = GatewayWifiMacCache.getWifiMac(context, gatewayUid);
                final String currentSSID = WifiUtil.getSsid(context);
                DebugLog.getComm().debug("isLocalLan()-lastSSID:" + lastSSID
                        + ",curSSID:" + currentSSID);
                //currentSSID是null或<unknow ssid>，有多种原因,权限，无线开关等原因
                if (StringUtil.isEmpty(currentSSID)) {
                    // When the SSID cannot be read, locality falls back to comparing IP prefixes
                    // against the cached gateway IP.
                    final String gatewayIp = GatewayIpCache.getGatewayIp(context, gatewayUid);
                    isLocal = isSameLan(context, gatewayIp);
                } else if (!StringUtil.isEmpty(lastSSID) && currentSSID.equals(lastSSID)) {
                    isLocal = true;
                }
            } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                // Ethernet has no SSID, so only the IP-prefix check applies; mobile and all other
                // types stay false.
                final String gatewayIp = GatewayIpCache.getGatewayIp(context, gatewayUid);
                isLocal = isSameLan(context, gatewayIp);
            }
        }
        return isLocal;
    }


    public static String getWifiIpAddress(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        String ip = null;
        // WifiInfo holds the first octet in the low byte, so octets are read from low to high:
        // 0x0501A8C0 formats as 192.168.1.5. A missing WifiInfo or a zero address falls back to
        // scanning the network interfaces.
        if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
            int ipAddress = wifiInfo.getIpAddress();
            ip = String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        } else {
            ip = getLocalIpAddress();
        }
        return ip;
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address that isIpv4 accepts, in the order the system
            // lists interfaces and addresses, so with several interfaces the pick follows that
            // order; it returns null if none qualifies or on SocketException.
            for (final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                final NetworkInterface intf = en.nextElement();
                for (final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    final InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        final String ip = inetAddress.getHostAddress().toString();
                        if (isIpv4(ip)) {
                            return ip;
                        }
                    }
                }
            }
        } catch (final SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否ipv4
     */
    public static boolean isIpv4(String ip) {
        return !StringUtil.isEmpty(ip) && !ip.contains(":");
    }

    public static String getBroadcastAddress(Context context) {
        // The context is not used; the limited broadcast address is returned for every call.
        return "255.255.255.255";
    }

}
