/*
 * An on/off switch in two parts: the on field holds the state, while position drives only the
 * drawing and can lag behind it during a 200 ms animation. performClick flips the state with
 * animation and tells the on/off listener. It then lets View.performClick run any OnClickListener.
 * setIsOn changes the state without notifying anyone.
 */
package com.zenlavex.homemate.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap flips it, then tells the OnSwitchButtonOnOffListener (and any
 * OnClickListener) the new state.
 */
public class SwitchButton extends View {
    private static final int ON_COLOR = Color.parseColor("#43A047");
    private static final int OFF_COLOR = Color.parseColor("#CCCCCC");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;
    /**
     * Thumb position: 0 left (off) to 1 right (on).
     */
    private float position;
    private ValueAnimator animator;
    private OnSwitchButtonOnOffListener onOffListener;

    public interface OnSwitchButtonOnOffListener {
        void onSwitchButtonOnOff(SwitchButton switchButton, View view, boolean on);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSwitchButtonOnOffListener(OnSwitchButtonOnOffListener listener) {
        onOffListener = listener;
    }

    public boolean isOn() {
        return on;
    }

    public void setIsOn(boolean on) {
        setIsOn(on, false);
    }

    public void setIsOn(boolean on, boolean animate) {
        this.on = on;
        // Cancelling keeps an older animation from overwriting position after the new target is
        // set.
        if (animator != null) {
            animator.cancel();
        }
        float target = on ? 1f : 0f;
        if (animate) {
            // Starting from the current position lets a quick second tap reverse smoothly from
            // midway.
            animator = ValueAnimator.ofFloat(position, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    position = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            position = target;
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        // on already holds the new state when the listener hears it, while the thumb is still
        // moving.
        setIsOn(!on, true);
        if (onOffListener != null) {
            onOffListener.onSwitchButtonOnOff(this, this, on);
        }
        // The superclass call runs any OnClickListener and does the usual click sound and
        // accessibility event.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size is 52 x 30 dp, kept only as far as the parent's measure specs allow.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        float radius = h / 2f;
        track.set(0, 0, w, h);
        // The track colour switches when the thumb passes the middle of its travel.
        paint.setColor(position > 0.5f ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb centre runs from radius to w minus radius; with w 52 and h 30 at position 0.5
        // it sits at 15 + 22 * 0.5 = 26.
        float cx = radius + (w - 2 * radius) * position;
        // Two pixels under the half-height leaves a rim of track colour around the thumb.
        canvas.drawCircle(cx, radius, radius - 2, paint);
    }
}
