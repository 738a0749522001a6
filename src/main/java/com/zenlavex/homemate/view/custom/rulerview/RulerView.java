/*
 * A touch-driven ruler over the whole values 0 to 100 with a fixed centre marker. A drag sets
 * currentValue to the value at touch-down plus the horizontal distance in UNIT_WIDTH steps,
 * clamped by setCurrentValue. onDraw then shifts the ticks so the current value sits under the
 * centre line. The listener gets onScrollingStarted on down and onChangedShow for each change
 * during a move. On up or cancel it gets onChanged, if the value moved, followed by
 * onScrollingFinished.
 */
package com.zenlavex.homemate.view.custom.rulerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler from 0 to 100 dragged with a finger; the marker in the middle shows the
 * current value. While dragging the listener is told of each value shown, and when the finger
 * lifts, of the value chosen.
 */
public class RulerView extends View {
    private static final int MAX_VALUE = 100;
    /**
     * Pixels of drag per unit.
     */
    private static final float UNIT_WIDTH = 8f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentValue;
    /**
     * The value and x at touch-down. Each move is measured from these, not from the previous move,
     * so rounding does not add up over many moves.
     */
    private int downValue;
    private float downX;
    private OnRulerViewScrollListener scrollingListener;

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2f);
    }

    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * Moves the marker to value (0 to 100) without telling the listener.
     */
    public void setCurrentValue(int value) {
        // Clamping example: -5 becomes 0 and 130 becomes 100.
        currentValue = Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public void setScrollingListener(OnRulerViewScrollListener listener) {
        scrollingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downValue = currentValue;
                if (scrollingListener != null) {
                    scrollingListener.onScrollingStarted(this);
                }
                // Returning true on down claims the gesture, so the following moves and the up
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                int old = currentValue;
                // Dragging left raises the value. Example: down at x=200 with value 40, finger now
                // at x=160, gives 40/8 = 5, so 45. Dragging 20px right gives Math.round(-2.5) =
                // -2, so 38.
                setCurrentValue(downValue + Math.round((downX - event.getX()) / UNIT_WIDTH));
                // Only real changes are reported, so moves within one unit or against a clamp stay
                // silent.
                if (old != currentValue && scrollingListener != null) {
                    scrollingListener.onChangedShow(this, old, currentValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollingListener != null) {
                    // The comparison is with the value at touch-down, so a drag that ends where it
                    // started reports no change.
                    if (downValue != currentValue) {
                        scrollingListener.onChanged(this, downValue, currentValue);
                    }
                    scrollingListener.onScrollingFinished(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getWidth() / 2f;
        int height = getHeight();
        for (int value = 0; value <= MAX_VALUE; value++) {
            // Example: width 400 puts the centre at 200. With current value 50, value 50 is drawn
            // at x=200 and 60 at x=280. Values more than 25 units away fall off the view and are
            // skipped.
            float x = center + (value - currentValue) * UNIT_WIDTH;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Every tenth value gets a tick half the view's height, the others a quarter, drawn up
            // from the bottom edge.
            float tick = value % 10 == 0 ? height / 2f : height / 4f;
            canvas.drawLine(x, height, x, height - tick, paint);
        }
        canvas.drawLine(center, 0, center, height, paint);
    }

    /**
     * Old and new values arrive as boxed Integer objects.
     */
    public interface OnRulerViewScrollListener {
        /**
         * The finger lifted on another value.
         */
        void onChanged(RulerView rulerView, Object oldValue, Object newValue);

        /**
         * The value shown changed while dragging.
         */
        void onChangedShow(RulerView rulerView, Object oldValue, Object newValue);

        void onScrollingStarted(RulerView rulerView);

        void onScrollingFinished(RulerView rulerView);
    }
}
