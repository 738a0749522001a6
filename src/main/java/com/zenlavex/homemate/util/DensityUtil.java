/*
 * Converts between dp, sp and pixels using the display metrics' density (dp) or scaledDensity (sp,
 * which also follows the user's font size).
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Conversions between dp, sp and pixels, and the screen size in pixels.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * This is the reverse of dpToPx: 28 px at density 2.75 is 10.18 + 0.5, which truncates to 10
     * dp.
     */
    public static int pxToDip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
