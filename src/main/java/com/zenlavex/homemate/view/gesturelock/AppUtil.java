package com.zenlavex.homemate.view.gesturelock;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen facts for the gesture lock and the login page.
 */
public class AppUtil {

    /**
     * A tablet: a large or extra-large screen.
     */
    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenDispaly(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
