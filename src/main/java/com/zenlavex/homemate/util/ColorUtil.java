/*
 * Converts colours between RGB channels (0–255) and HSL with every component scaled to 0–240. It
 * also rescales colours by brightness, maps a colour-temperature value to Kelvin, and approximates
 * white-light RGB for a Kelvin value. Conversions return int arrays of length 4, where index 3
 * carries a brightness only in the two brightness methods and otherwise stays 0. hslToRgb builds
 * each channel through hueToRgbChannel, and all float results go through roundToInt.
 */
package com.zenlavex.homemate.util;

import android.graphics.Color;

import com.zenlavex.homemate.common.log.DebugLog;

import java.math.BigDecimal;

public class ColorUtil {
    private static final String TAG = ColorUtil.class.getSimpleName();
    private static int HSL_MAX = 240;
    private static int RGB_MAX = 255;
    private static int HSL_TWO_THIRDS = HSL_MAX * 2 / 3;

    public static int[] rgbToHsl(float r, float g, float b) {
        int[] hsl = new int[4];
        float rNorm = (float) (r / 255.0);
        float gNorm = (float) (g / 255.0);
        float bNorm = (float) (b / 255.0);

        float min = Math.min(rNorm, Math.min(gNorm, bNorm));
        float max = Math.max(rNorm, Math.max(gNorm, bNorm));
        float delta = max - min;
        float h = 0f;
        float s = 0f;
        float l;

        // Worked example for pure red (255,0,0): max=1, min=0, delta=1, l=0.5, s=1/(2-1-0)=1,
        // deltaR=0.5, deltaG=deltaB=0.667, h=0. The result is [0,240,120].
        l = (float) ((max + min) / 2.0);

        if (delta == 0.0f) {
            h = 0.0f;
            s = 0.0f;
        } else {
            if (l < 0.5) {
                s = delta / (min + max);
            } else {
                s = delta / (2.0f - max - min);
            }

            // Each delta measures how far that channel sits below the maximum. Hue is then read
            // off in thirds from whichever channel is the maximum.
            float deltaR = (float) ((max - rNorm) / 6.0 + delta / 2.0) / delta;
            float deltaG = (float) ((max - gNorm) / 6.0 + delta / 2.0) / delta;
            float deltaB = (float) ((max - bNorm) / 6.0 + delta / 2.0) / delta;

            if (rNorm == max) {
                h = deltaB - deltaG;
            } else if (gNorm == max) {
                h = (1.0f / 3.0f) + deltaR - deltaB;
            } else if (bNorm == max) {
                h = (2.0f / 3.0f) + deltaG - deltaR;
            }

            // The wrap keeps h in 0..1 before it is scaled to 0..240.
            if (h < 0) {
                h += 1.0f;
            }
            if (h > 1) {
                h -= 1.0f;
            }
        }

        hsl[0] = roundToInt(h * HSL_MAX);
        hsl[1] = roundToInt(s * HSL_MAX);
        hsl[2] = roundToInt(l * HSL_MAX);

        // Upper clamp to 240. The lower bound needs no clamp because roundToInt returns 0 for
        // non-positive input.
        hsl[0] = hsl[0] < HSL_MAX ? hsl[0] : HSL_MAX;
        hsl[1] = hsl[1] < HSL_MAX ? hsl[1] : HSL_MAX;
        hsl[2] = hsl[2] < HSL_MAX ? hsl[2] : HSL_MAX;

        return hsl;
    }

    public static int[] rgbToHslScaled(int r, int g, int b, int scale) {
        // The channels are scaled by scale/255 before conversion: scale 255 leaves them unchanged,
        // and smaller scales darken the colour, lowering l.
        return rgbToHsl((float) (r * (scale / 255.0)), (float) (g * (scale / 255.0)), (float) (b * (scale / 255.0)));
    }

    public static int[] hslToRgb(float hScaled, float sScaled, float lScaled) {
        float h = hScaled / HSL_MAX;
        float s = sScaled / HSL_MAX;
        float l = lScaled / HSL_MAX;
        int[] rgb = new int[4];
        float r;
        float g;
        float b;
        if (s == 0) {
            r = l * RGB_MAX;
            g = l * RGB_MAX;
            b = l * RGB_MAX;
        } else {
            float temp2;
            // temp2 and temp1 are the upper and lower channel levels for this lightness and
            // saturation. Each channel then interpolates between them according to its hue offset.
            if (l < 0.5) {
                temp2 = l * (1.0f + s);
            } else {
                temp2 = l + s - (l * s);
            }
            float temp1 = 2.0f * l - temp2;

            r = (RGB_MAX * hueToRgbChannel(temp1, temp2, (h + (1.0f / 3.0f))));
            g = (hueToRgbChannel(temp1, temp2, h) * RGB_MAX);
            b = (hueToRgbChannel(temp1, temp2, (h - (1.0f / 3.0f))) * RGB_MAX);
        }
        rgb[0] = roundToInt(r);
        rgb[1] = roundToInt(g);
        rgb[2] = roundToInt(b);
        return rgb;
    }

    public static int[] hslToRgbWithBrightness(float h, float s, float l) {
        DebugLog.getComm().debug("hsl2RgbWithBrightness() - h = " + h + "s = " + s + "l = " + l);
        int[] rgb = hslToRgb(h, s, l);
        DebugLog.getComm().debug("hsl2RgbWithBrightness() - rgb[0] = " + rgb[0] + "rgb[1] = " + rgb[1] + "rgb[2] = " + rgb[2]);
        // Example: HSL (0,240,60) gives RGB (128,0,0). The maximum of 128 gives scale 0.502, which
        // stretches the colour to (255,0,0) with rgb[3]=128. An all-zero colour becomes white with
        // rgb[3]=0.
        int b = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        float scale = (float) ((float) b / 255.0);
        if (scale == 0) {
            rgb[0] = 255;
            rgb[1] = 255;
            rgb[2] = 255;
        } else {
            rgb[0] = roundToInt(rgb[0] / scale);
            rgb[1] = roundToInt(rgb[1] / scale);
            rgb[2] = roundToInt(rgb[2] / scale);
        }
        rgb[3] = roundToInt(scale * 255.0f);
        return rgb;
    }

    public static int[] applyBrightness(int r, int g, int b, int brightness) {
        int[] rgb = new int[4];
        // Example: (255,100,0) at brightness 128 gives scale 0.502, producing (128,50,0) with
        // rgb[3]=128. Brightness 0 gives white instead of black.
        float scale = (float) (brightness / 255.0);
        if (scale == 0) {
            rgb[0] = 255;
            rgb[1] = 255;
            rgb[2] = 255;
        } else {
            rgb[0] = roundToInt(r * scale);
            rgb[1] = roundToInt(g * scale);
            rgb[2] = roundToInt(b * scale);
        }
        rgb[3] = brightness;
        return rgb;
    }

    public static int[] colorToRgbArray(int color) {
        int[] rgb = new int[4];
        // Alpha is ignored, and index 3 stays 0.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        rgb[0] = r;
        rgb[1] = g;
        rgb[2] = b;
        return rgb;
    }

    private static float hueToRgbChannel(float temp1, float temp2, float hueCh) {
        if (hueCh < 0) {
            hueCh += 1.0f;
        }
        if (hueCh > 1) {
            hueCh -= 1.0f;
        }
        // The channel is piecewise in hue: it rises from temp1 below 1/6, holds at temp2 below
        // 1/2, falls back toward temp1 below 2/3, and stays at temp1 after that.
        if ((hueCh * 6.0) < 1) {
            return (float) (temp1 + (temp2 - temp1) * 6.0 * hueCh);
        }
        if ((hueCh * 2.0) < 1) {
            return temp2;
        }
        if ((hueCh * 3.0) < 2) {
            return (float) (temp1 + (temp2 - temp1) * ((2.0 / 3.0) - hueCh) * 6.0);
        }
        return temp1;
    }

    //Converts a color temperature value to Kelvin
    public static int colorTemperatureToKelvin(int colorTemperature) {
        // Integer arithmetic maps 154 to 6500 and 370 to 2700, truncating toward zero. Inputs
        // outside that range go beyond it, so 100 gives 7450.
        return 6500 - (colorTemperature - 154) * 3800 / 216;
    }

    //Approximates the RGB values of white light at the given Kelvin temperature (clamped to 2700-6500)
    public static double[] kelvinToRgb(int temp) {
        double[] rgb = new double[3];
        int temper = temp;
        if (temper > 6500) {
            temper = 6500;
        }
        if (temper < 2700) {
            temper = 2700;
        }

        // Examples with red fixed at 233: 6500 K gives 65, so green is about 254 and blue about
        // 250. 2700 K gives 27, so green is about 167 and blue about 87.
        double tempForCalc = (double) temper / 100;
        if (tempForCalc <= 66) {
            rgb[0] = 233;
            rgb[1] = 99.4708025861 * Math.log(tempForCalc) - 161.1195681661;
            if (tempForCalc <= 19) {
                rgb[2] = 0;
            } else {
                rgb[2] = 138.5177312231 * Math.log(tempForCalc - 10) - 305.0447927307;
            }
        } else {
            rgb[0] = (329.698727446 * Math.pow((tempForCalc - 60), (-0.1332047592)));
            rgb[1] = 288.1221695283 * Math.pow((tempForCalc - 60), (-0.0755148492));
            rgb[2] = 255;
        }
        // Any non-positive channel is raised to 1.
        if (rgb[1] <= 0) {
            rgb[1] = 1;
        }
        if (rgb[2] <= 0) {
            rgb[2] = 1;
        }
        if (rgb[0] <= 0) {
            rgb[0] = 1;
        }

        return rgb;
    }

    public static int roundToInt(float value) {
        int valInt = 0;
        if (value > 0.0f) {
            // The BigDecimal is built from the float's decimal string, so 127.5f rounds half-up to
            // 128. Zero, negative and NaN inputs fail the check and return 0. Values beyond int
            // range make intValueExact throw ArithmeticException.
            valInt = (new BigDecimal("" + value)).setScale(0, BigDecimal.ROUND_HALF_UP).intValueExact();
        }
        return valInt;
    }

    //Wraps `Color.argb` and replaces the alpha of the given color.
    public static int withAlpha(int alpha, int color) {
        // Only the alpha is replaced; it should be in 0–255 like the channels Color.argb receives.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
