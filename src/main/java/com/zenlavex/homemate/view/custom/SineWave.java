/*
 * Draws one stroked sine curve across the vertical centre. setValue scales its amplitude, clamped
 * to 0..100. While animating, each onDraw advances the phase and schedules another frame, so the
 * wave moves until stopAnimation.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A sine wave whose height follows the voice level (0..100) and which moves while animating.
 */
public class SineWave extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int value;
    private float phase;
    private boolean animating;

    public SineWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void startAnimation() {
        animating = true;
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float middle = getHeight() / 2f;
        // Amplitude is a fraction of half the height with a 10% floor, so silence still shows a
        // small wave; value 50 on a 200 px tall view gives 50 px.
        float amplitude = middle * Math.max(0.1f, value / 100f);
        path.reset();
        path.moveTo(0, middle);
        for (float x = 0; x <= width; x += 4) {
            // The period is half the width, so two full waves span the view; the max with 1 avoids
            // dividing by zero before layout.
            path.lineTo(x, middle + amplitude * (float) Math.sin(2 * Math.PI * x / Math.max(width / 2, 1) + phase));
        }
        canvas.drawPath(path, paint);
        if (animating) {
            // A frame every 40 ms, about 25 per second; stopAnimation only ends the scheduling,
            // leaving the last frame drawn.
            phase += 0.3f;
            postInvalidateDelayed(40);
        }
    }
}
