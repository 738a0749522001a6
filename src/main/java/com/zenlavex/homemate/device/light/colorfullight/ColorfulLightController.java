package com.zenlavex.homemate.device.light.colorfullight;

import android.graphics.Canvas;
import android.support.annotation.ColorInt;

/**
 * 七彩灯控制器
 */
public interface ColorfulLightController {
    /**
     * 设置模式。
     */
    void setMode(int mode);

    /**
     * Six raw ints in a fixed order; callers and implementations must agree on each position.
     */
    void setValues(int hue, int value2, int value3, int value4, int value5, int value6);

    void draw(Canvas canvas);

    void setTime(long time);

    long getTime();

    void setColor(@ColorInt int color);

}
