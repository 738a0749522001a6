/*
 * Draws a rounded bar along the bottom edge of a LineTabLayout, with its left and right edges
 * driven by two linear 500 ms ValueAnimators. The caller first gives both animators their ranges
 * through setAnimatorValues and then seeks them with setCurrentPlayTime. Each update copies the
 * animated edges into left and right and invalidates only the bar's strip. draw then paints that
 * same strip, so the geometry in onAnimationUpdate and draw has to stay identical.
 */
package com.zenlavex.homemate.device.light.colorfullight;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.view.animation.LinearInterpolator;

public class LineTabIndicator implements ValueAnimator.AnimatorUpdateListener, ColorfulLightController {
    private int indicatorHeight;
    private RectF indicatorRect;
    private Rect invalidateRect;

    private Paint paint;
    private LineTabLayout tabLayout;

    private LinearInterpolator interpolator;

    private ValueAnimator leftAnimator;
    private ValueAnimator rightAnimator;

    /**
     * Outer edges in layout pixels. They start at the current tab's indicator bounds, and the
     * drawn bar is inset by half the height on each side.
     */
    private int left;
    private int right;
    private int cornerRadius;

    public LineTabIndicator(LineTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        interpolator = new LinearInterpolator();
        leftAnimator = new ValueAnimator();
        leftAnimator.setDuration(500);
        leftAnimator.addUpdateListener(this);
        leftAnimator.setInterpolator(interpolator);

        rightAnimator = new ValueAnimator();
        rightAnimator.setDuration(500);
        rightAnimator.addUpdateListener(this);
        rightAnimator.setInterpolator(interpolator);

        indicatorRect = new RectF();
        invalidateRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        left = (int) tabLayout.getIndicatorLeft(tabLayout.getCurrentPosition());
        right = (int) tabLayout.getIndicatorRight(tabLayout.getCurrentPosition());
        // -1 is a marker for "not set yet", so the first setIndicatorHeight call also becomes the
        // corner radius.
        cornerRadius = -1;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Both animators share this listener, and each update reads both values, so left and right
        // stay in step whichever animator fired.
        left = (int) leftAnimator.getAnimatedValue();
        right = (int) rightAnimator.getAnimatedValue();
        invalidateRect.top = tabLayout.getHeight() - indicatorHeight;
        // Same inset as in draw. For example, height 8, left 100 and right 300 give a strip from
        // 104 to 296.
        invalidateRect.left = left + indicatorHeight / 2;
        invalidateRect.right = right - indicatorHeight / 2;
        invalidateRect.bottom = tabLayout.getHeight();
        tabLayout.invalidate(invalidateRect);
    }

    /**
     * 设置指示器的颜色
     *
     * @param color 指示器的颜色值
     */
    @Override
    public void setIndicatorColor(@ColorInt int color) {
        paint.setColor(color);
    }

    @Override
    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        // Only the first height sets the radius. Later height changes keep the earlier radius.
        if (cornerRadius == -1) {
            cornerRadius = height;
        }
    }

    /**
     * 计算动画属性
     *
     * @param startLeftX  矩形的左边界在移动时的起始值
     * @param endLeftX    矩形的左边界在移动时的终点值
     * @param startCenterX  动画，动画的起点
     * @param endCenterX    起点移动到相应位置的坐标
     * @param startRightX  矩形的右边界移动时的起点
     * @param endRightX    矩形的右边界移动的终点位置
     */
    @Override
    public void setAnimatorValues(int startLeftX,int endLeftX,int startCenterX,int endCenterX,int startRightX,int endRightX) {
        // Only the left and right ranges are used. Nothing runs until setCurrentPlayTime seeks
        // both animators.
        leftAnimator.setIntValues(startLeftX, endLeftX);
        rightAnimator.setIntValues(startRightX, endRightX);
    }

    /**
     * 执行动画
     *
     * @param currentPlayTime    动画当前播放时间
     */
    @Override
    public void setCurrentPlayTime(long currentPlayTime) {
        // Seeking with setCurrentPlayTime fires onAnimationUpdate without starting the animators,
        // which lets the caller drive the bar directly, for example from a scroll offset.
        leftAnimator.setCurrentPlayTime(currentPlayTime);
        rightAnimator.setCurrentPlayTime(currentPlayTime);
    }


    @Override
    public void draw(Canvas canvas) {
        indicatorRect.top = tabLayout.getHeight() - indicatorHeight;
        indicatorRect.left = left + indicatorHeight / 2;
        indicatorRect.right = right - indicatorHeight / 2;
        indicatorRect.bottom = tabLayout.getHeight();
        canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public long getDuration() {
        // Both animators are built with 500 ms, so the left animator's duration stands for both.
        return leftAnimator.getDuration();
    }
}
