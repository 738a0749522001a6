/*
 * Records a millisecond timestamp per host in its own "HomeMate_Socket_Cache" file, keyed as
 * "SOCKET_TIME_HOST_" plus the host. Both paths take the application context from
 * ViHomeApplication rather than from a parameter, and both hold one lock string. saveCurrentTime
 * simply calls saveTime with the current time. getTime returns -1 when the context is missing, the
 * host is empty or nothing is stored.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.BuildUtils;

/**
 * 按host缓存时间
 */
public class SocketTimeCache {

    /**
     * 保存当前时间
     *
     * @param host 主机
     */
    public static void saveCurrentTime(String host) {
        long time = System.currentTimeMillis();
        saveTime(host, time);
    }

    /**
     * @param host 主机
     */
    public static void saveTime(String host, long time) {
        Context context = ViHomeApplication.getAppContext();
        if (context != null && !BuildUtils.isEmpty(host)) {
            // Exceptions while writing are caught and logged. The caller gets no signal that the
            // save failed.
            try {
                synchronized (ViHomePro_Lock) {
                    SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
                    editor.putLong(hostKey(host), time);
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logger().errorTrace(e);
            }
        }
    }

    /**
     * 获取host对应的时间
     *
     * @param host 主机
     * @return 对应的时间，没有则为-1
     */
    public static long getTime(String host) {
        long time = -1;
        Context context = ViHomeApplication.getAppContext();
        if (context != null && !BuildUtils.isEmpty(host)) {
            synchronized (ViHomePro_Lock) {
                SharedPreferences sp = context.getSharedPreferences(name,
                        Context.MODE_PRIVATE);
                // -1 is both the "not stored" default and the value for invalid input, so callers
                // must treat it as "no time known".
                time = sp.getLong(hostKey(host), -1);
            }
        }
        return time;
    }

    private static String hostKey(String host) {
        // Host "gw1" maps to "SOCKET_TIME_HOST_gw1"; there is no separator beyond the prefix's
        // trailing underscore.
        return SOCKET_TIME_HOST_KEY + host;
    }

    /**
     * The lock is an interned literal, so any code synchronizing on an equal string shares it.
     */
    private static final String ViHomePro_Lock = "lock";
    private static final String name = "HomeMate_Socket_Cache";
    private static final String SOCKET_TIME_HOST_KEY = "SOCKET_TIME_HOST_";
}
