package com.zenlavex.homemate.device.HopeMusic.util;

import java.util.Locale;

public class CommonUtil {

    /**
     * A song length or position in seconds as "m:ss", e.g. 215 gives "3:35".
     */
    public static String timeTran(long seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
