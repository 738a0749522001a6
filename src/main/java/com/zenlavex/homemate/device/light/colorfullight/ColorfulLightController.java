package com.zenlavex.homemate.device.light.colorfullight;

import android.graphics.Canvas;
import android.support.annotation.ColorInt;

/**
 * 七彩灯控制器
 */
public interface ColorfulLightController {
    /**
     * 设置指示器的高度。
     */
    void setIndicatorHeight(int height);

    /**
     * Start and end of the left edge, the centre and the right edge of the moving indicator.
     */
    void setAnimatorValues(int startLeftX, int endLeftX, int startCenterX, int endCenterX, int startRightX, int endRightX);

    void draw(Canvas canvas);

    void setCurrentPlayTime(long currentPlayTime);

    long getDuration();

    void setIndicatorColor(@ColorInt int color);

}
