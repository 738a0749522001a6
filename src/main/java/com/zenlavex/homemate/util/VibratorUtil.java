package com.zenlavex.homemate.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short vibrations: the tap feedback and the alarm pattern.
 */
public class VibratorUtil {
    private static final long TAP_MS = 30;
    private static final long[] ALARM_PATTERN = {100, 400, 100, 400, 100, 400};

    /**
     * The short vibration of a key press.
     */
    public static void vibrateTap(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(TAP_MS);
        }
    }

    /**
     * The alarm pattern, once.
     */
    public static void vibratePattern(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(ALARM_PATTERN, -1);
        }
    }
}
