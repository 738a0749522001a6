package com.zenlavex.homemate.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.prefs.ServerHostPrefs;

/**
 * Where the app connects: the cloud server host (from the host lookup, per user and last used), and
 * the address settings that point the app elsewhere (server, HTTP base, LAN hub, device access
 * point). Settings are kept in SharedPreferences; unset ones leave the code's own addresses.
 */
public class AppDataHelper {

    private static final String PREFS = "app_addresses";
    private static final String KEY_LAST_HOST = "lastServerHost";
    private static final String KEY_SERVER_HOST = "serverHost";
    private static final String KEY_SERVER_PORT = "serverPort";
    private static final String KEY_HTTP_BASE = "httpBase";
    private static final String KEY_LAN_HOST = "lanHost";
    private static final String KEY_LAN_UDP_PORT = "lanUdpPort";
    private static final String KEY_LAN_TCP_PORT = "lanTcpPort";
    private static final String KEY_AP_HOST = "apHost";
    private static final String KEY_AP_PORT = "apPort";

    public static final int DEFAULT_SERVER_PORT = 10001;
    public static final int DEFAULT_LAN_UDP_PORT = 10000;
    public static final int DEFAULT_LAN_TCP_PORT = 8088;
    public static final int DEFAULT_AP_PORT = 8295;

    /**
     * Third-party account name of the login in progress.
     */
    private static String thirdUserName;

    private static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context : ViHomeApplication.getContext();
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- cloud server ----

    /**
     * Points the app at this cloud server (host and TCP port) instead of the host lookup's result
     * and port 10001. A null host clears the setting.
     */
    public static void setServerAddress(Context context, String host, int port) {
        prefs(context).edit().putString(KEY_SERVER_HOST, host).putInt(KEY_SERVER_PORT, port).commit();
    }

    /**
     * @return the set server host, or null when unset
     */
    public static String getServerAddress(Context context) {
        return prefs(context).getString(KEY_SERVER_HOST, null);
    }

    public static int getServerPort(Context context) {
        return TextUtils.isEmpty(getServerAddress(context)) ? DEFAULT_SERVER_PORT
                : prefs(context).getInt(KEY_SERVER_PORT, DEFAULT_SERVER_PORT);
    }

    /**
     * The host the server connection uses: the set server address, else the last looked-up host.
     */
    public static String getLastServerHost() {
        String host = getServerAddress(null);
        return !TextUtils.isEmpty(host) ? host : prefs(null).getString(KEY_LAST_HOST, null);
    }

    public static void setLastServerHost(String host) {
        prefs(null).edit().putString(KEY_LAST_HOST, host).commit();
    }

    /**
     * Result of the host lookup: becomes the host the next connection uses.
     */
    public static void saveIp(String ip) {
        setLastServerHost(ip);
    }

    public static void setServerIp(String ip) {
        setLastServerHost(ip);
    }

    public static String getServerIp() {
        return getLastServerHost();
    }

    /**
     * Address of the current server connection, the key of its receive time in SocketTimeCache.
     */
    public static String getCurrentUid() {
        return getLastServerHost();
    }

    /**
     * @return the server host stored for this user (the set server address wins)
     */
    public static String getServerHost(Context context, String userName) {
        String host = getServerAddress(context);
        return !TextUtils.isEmpty(host) ? host : ServerHostPrefs.getServerHost(context, userName);
    }

    public static void setServerHost(Context context, String userName, String host) {
        ServerHostPrefs.saveServerHost(context, userName, host);
    }

    public static void saveServerIp(Context context, String userName, String ip) {
        ServerHostPrefs.saveServerHost(context, userName, ip);
    }

    // ---- HTTP ----

    /**
     * Base such as "http://127.0.0.1:8123" that replaces scheme, host and port of every HTTP URL the
     * app builds; null clears it.
     */
    public static void setHttpBase(Context context, String base) {
        prefs(context).edit().putString(KEY_HTTP_BASE, base).commit();
    }

    public static String getHttpBase(Context context) {
        return prefs(context).getString(KEY_HTTP_BASE, null);
    }

    /**
     * @return url with its scheme://host[:port] replaced by the HTTP base when one is set (path and
     * query kept), else url unchanged
     */
    public static String resolveUrl(String url) {
        String base = ViHomeApplication.getContext() == null ? null : getHttpBase(null);
        if (TextUtils.isEmpty(base) || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        int queryStart = url.indexOf('?', schemeEnd + 3);
        if (pathStart < 0 || (queryStart >= 0 && queryStart < pathStart)) {
            pathStart = queryStart;
        }
        String rest = pathStart < 0 ? "" : url.substring(pathStart);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + rest;
    }

    // ---- LAN hub and device access point ----

    /**
     * Where the hub search (UDP, default broadcast:10000) and the local hub connection (TCP 8088)
     * go; a null host clears the setting.
     */
    public static void setLanAddress(Context context, String host, int udpPort, int tcpPort) {
        prefs(context).edit().putString(KEY_LAN_HOST, host).putInt(KEY_LAN_UDP_PORT, udpPort)
                .putInt(KEY_LAN_TCP_PORT, tcpPort).commit();
    }

    /**
     * @return the set LAN host (used instead of the broadcast and the hub's own address), or null
     */
    public static String getLanHost(Context context) {
        return prefs(context).getString(KEY_LAN_HOST, null);
    }

    public static int getLanUdpPort(Context context) {
        return TextUtils.isEmpty(getLanHost(context)) ? DEFAULT_LAN_UDP_PORT
                : prefs(context).getInt(KEY_LAN_UDP_PORT, DEFAULT_LAN_UDP_PORT);
    }

    public static int getLanTcpPort(Context context) {
        return TextUtils.isEmpty(getLanHost(context)) ? DEFAULT_LAN_TCP_PORT
                : prefs(context).getInt(KEY_LAN_TCP_PORT, DEFAULT_LAN_TCP_PORT);
    }

    /**
     * Where the Wi-Fi device's access point is reached (default: the address the code names, port
     * 8295); a null host clears the setting.
     */
    public static void setApAddress(Context context, String host, int port) {
        prefs(context).edit().putString(KEY_AP_HOST, host).putInt(KEY_AP_PORT, port).commit();
    }

    /**
     * @return the set access point host, or null
     */
    public static String getApHost(Context context) {
        return prefs(context).getString(KEY_AP_HOST, null);
    }

    public static int getApPort(Context context) {
        return TextUtils.isEmpty(getApHost(context)) ? DEFAULT_AP_PORT
                : prefs(context).getInt(KEY_AP_PORT, DEFAULT_AP_PORT);
    }

    // ---- third-party login ----

    public static void setThirdUserName(String userName) {
        thirdUserName = userName;
    }

    /**
     * Remembers which third-party account name belongs to this userId.
     */
    public static void saveThirdAccount(Context context, String userId, String thirdName) {
        prefs(context).edit().putString("thirdAccount_" + userId, thirdName).commit();
    }

    /**
     * Forgets the state of the previous login (called before a new one).
     */
    public static void reset() {
        thirdUserName = null;
    }
}
