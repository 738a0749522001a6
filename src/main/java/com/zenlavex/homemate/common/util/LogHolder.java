package com.zenlavex.homemate.common.util;

import com.zenlavex.homemate.common.log.DebugLog;

/**
 * Shortcuts to the shared loggers of common.log.DebugLog.
 */
public class LogHolder {

    public static DebugLog getLogger() {
        return DebugLog.getLogger();
    }

    public static DebugLog getExceptionLogger() {
        return DebugLog.getErrorLogger();
    }
}
