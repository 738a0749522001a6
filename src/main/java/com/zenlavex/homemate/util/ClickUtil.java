package com.zenlavex.homemate.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap within the window after the last accepted one is "fast".
 */
public class ClickUtil {
    private static final long CLICK_WINDOW_MS = 1000;
    private static final long DOUBLE_CLICK_WINDOW_MS = 500;
    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(CLICK_WINDOW_MS);
    }

    public static boolean isFastDoubleClick() {
        return isFastClick(DOUBLE_CLICK_WINDOW_MS);
    }

    /**
     * True when the last accepted tap is less than windowMs ago; otherwise this tap is accepted.
     */
    public static synchronized boolean isFastClick(long windowMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < windowMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Lets the next tap through at once (the operation it guarded has finished).
     */
    public static synchronized void resetClickGuard() {
        lastClickTime = 0;
    }
}
