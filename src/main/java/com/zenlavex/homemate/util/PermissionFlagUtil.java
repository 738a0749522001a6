package com.zenlavex.homemate.util;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Named stopwatches: a flag records the time it was started; the elapsed milliseconds are read
 * or logged later under the same flag.
 */
public class PermissionFlagUtil {
    private static final ConcurrentHashMap<String, Long> START_TIMES = new ConcurrentHashMap<>();

    public static void recordTime(String flag) {
        START_TIMES.put(flag, System.currentTimeMillis());
    }

    /**
     * Milliseconds since recordTime/start of the flag; -1 when it was never started.
     */
    public static long getElapsedTime(String flag) {
        Long start = START_TIMES.get(flag);
        return start == null ? -1 : System.currentTimeMillis() - start;
    }

    public static void start(String flag) {
        recordTime(flag);
    }

    public static void stop(String flag) {
        DebugLog.getCommAlt().debug(flag + " cost " + getElapsedTime(flag) + "ms");
        START_TIMES.remove(flag);
    }

    public static void startTiming(String flag) {
        start(flag);
    }

    public static void endTiming(String flag) {
        stop(flag);
    }
}
