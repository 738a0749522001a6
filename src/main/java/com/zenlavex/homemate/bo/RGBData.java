/*
 * Holds a color as an rgb array, an optional hsl array and a brightness, converting between them
 * with ColorUtil. getHsl computes fresh values from rgb and brightness and ignores the stored hsl.
 * getBrightness, getRgbByHsl and getRgbWithBrightnessByHsl read the stored hsl, so setHsl must run
 * before them. setHsl also replaces rgb, which keeps the two in step.
 */
package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.ColorUtil;

import java.io.Serializable;

/**
 * RGB数据类，包含rgb,hsl的值
 */
public class RGBData implements Serializable {

    private static final long serialVersionUID = 2036144771012204644L;
    private static final String tag = RGBData.class.getSimpleName();

    // rgb值
    private int[] rgb = new int[]{255, 255, 255, 100};


    /**
     * Starts null; only setHsl fills it.
     */
    private int[] hsl;
    /**
     * Starts at 255, but getBrightness replaces it with a value derived from hsl on each call.
     */
    private int brightness = 255;

    public RGBData() {
    }

    public RGBData(int color) {
        this.setRgb(color);
    }

    public int getBrightness() {
        // Recomputed from hsl on every call, which overwrites any value passed to setBrightness,
        // and capped at 255.
        brightness = ColorUtil.hslToRgbWithBrightness(hsl[0], hsl[1], hsl[2])[3];
        if (brightness > 255) {
            brightness = 255;
        }
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int[] getHsl() {
        return ColorUtil.rgbToHslScaled(rgb[0], rgb[1], rgb[2], brightness);
    }

    public void setHsl(int[] hsl) {
        if (hsl != null) {
            // Stores a copy, so later edits to the caller's array do not change this object.
            this.hsl = hsl.clone();
        }
        rgb = ColorUtil.hslToRgbWithBrightness(hsl[0], hsl[1], hsl[2]);
    }

    public void setRgb(int[] rgb) {

        if (rgb != null) {
            this.rgb = rgb.clone();
        }
    }

    public void setRgb(int color) {
        this.rgb = ColorUtil.colorToRgbArray(color);
        DebugLog.getComm().debug("setRgb() - color = " + color + "rgb[0] = " + rgb[0] + "rgb[1] = " + rgb[1] + "rgb[2] = " + rgb[2]);
    }

    public int[] getRgb() {
        // Returns a copy; callers must go through a setter to change the color.
        return rgb == null ? null : rgb.clone();
    }

    public int[] getRgbByHsl() {
        return ColorUtil.hslToRgb(hsl[0], hsl[1], hsl[2]);
    }

    public int[] getRgbWithBrightness(int brightness) {
        return ColorUtil.applyBrightness(rgb[0], rgb[1], rgb[2], brightness);
    }

    public int[] getRgbWithBrightness() {
        return ColorUtil.applyBrightness(rgb[0], rgb[1], rgb[2], brightness);
    }

    public int[] getRgbWithBrightnessByHsl() {
        return ColorUtil.hslToRgbWithBrightness(hsl[0], hsl[1], hsl[2]);
    }
}
