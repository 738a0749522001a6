/*
 * Keeps max, progress and a checked flag; each setter stores its value and redraws. onDraw turns
 * progress/max into an arc that starts at twelve o'clock. A tap flips checked and passes the new
 * value to the StateChangeListener, while setChecked called from code notifies no one.
 */
package com.zenlavex.homemate.device.HopeMusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round play/pause button whose ring shows the song's progress; a tap switches it and tells the
 * listener (checked = playing).
 */
public class CircleProgressBar extends View implements View.OnClickListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private long max;
    private long progress;
    private boolean checked;
    private StateChangeListener stateChangeListener;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.rgb(0x4a, 0xb0, 0xff));
        setOnClickListener(this);
    }

    public void setStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setBound_color(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Mirrors the flag into the view's selected state, which state-based drawables can show.
        setSelected(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The song ended: the ring empties and the button shows paused.
     */
    public void finsh() {
        setProgress(0);
        setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // Flips before notifying, so the listener receives the new state.
        setChecked(!checked);
        if (stateChangeListener != null) {
            stateChangeListener.stateChange(checked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        // Inset by the stroke width so the drawn stroke stays inside the view's edges.
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The sweep is progress's share of 360 degrees, clockwise from the top: progress 30 of max
        // 120 draws 90 degrees. A max of 0 or less draws nothing and avoids dividing by zero.
        canvas.drawArc(ring, -90, max <= 0 ? 0 : 360f * progress / max, false, paint);
    }

    public interface StateChangeListener {
        void stateChange(boolean isCheck);
    }
}
