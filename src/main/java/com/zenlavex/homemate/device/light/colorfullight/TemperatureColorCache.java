/*
 * Picks a display color for a color temperature by sampling a point on a circle in the
 * color-temperature picture. A single instance, created lazily with double-checked locking on a
 * volatile field, holds the decoded bitmap. Only the first getInstance call uses its context.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zenlavex.anxinzhineng.R;

public class TemperatureColorCache {
    private BitmapDrawable temperatureDrawable;
    private Bitmap bitmap;
    private static volatile TemperatureColorCache instance;
    private int scale = 100;

    private TemperatureColorCache(Context context) {
        temperatureDrawable = ((BitmapDrawable) context.getResources().getDrawable(
                R.drawable.pic_color_temperature));
        bitmap = temperatureDrawable.getBitmap();

    }

    public static TemperatureColorCache getInstance(Context context) {
        if (instance == null) {
            synchronized (TemperatureColorCache.class) {
                if (instance == null) {
                    instance = new TemperatureColorCache(context);
                }
            }
        }
        return instance;
    }


    public int getColorForTemperature(int temperature, int mode) {
        // Each 100 K above 2200 K turns the point 180/48 = 3.75 degrees, in one direction for mode
        // 1 and the other way otherwise. Integer division means 4050 K gives 18 steps, 67.5,
        // truncated to 67. For other modes that becomes -67, which wraps to 293.
        double angle = (180.0 / (4800 / scale));
        int offset;
        if (mode == 1) {// 从0度开始，每100色温偏移 180/48 度
            offset = (int) (angle * ((temperature - 2200) / scale));
        } else {
            offset = (int) -(angle * ((temperature - 2200) / scale));
        }
        if (offset < 0) {
            offset = 360 - Math.abs(offset) % 360;
        } else {
            offset = Math.abs(offset) % 360;
        }
        int width = bitmap.getWidth();
        double radius = width / 4.0;
        int height = bitmap.getHeight();
        int x = (int) (width / 2 - radius * Math.sin(Math.PI * offset / 180.0));
        int y = (int) (height / 2 - radius * Math.cos(Math.PI * offset / 180.0));
        return bitmap.getPixel(x, y);
    }
}
