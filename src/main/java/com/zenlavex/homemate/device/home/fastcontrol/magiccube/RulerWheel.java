/*
 * Custom View that maps horizontal drags to an index into a list of labels and draws a ruler
 * around that index. onTouchEvent records the finger position and the index at touch-down. It
 * turns later movement into whole ticks from that start point, clamps the result to the list and
 * reports each change. onDraw places ticks relative to the selected index, so the selected item
 * always sits under the red centre line.
 */
package com.zenlavex.homemate.device.home.fastcontrol.magiccube;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal ruler of values (one tick per item, a long tick with its label every tenth); the
 * item under the centre line is selected. Dragging scrolls it; the listener hears the start, each
 * change of the selected item and the end of a drag.
 */
public class RulerWheel extends View {

    public interface ScrollListener<T> {
        void onChanged(RulerWheel wheel, T oldValue, T newValue);

        void onScrollingStarted(RulerWheel wheel);

        void onScrollingFinished(RulerWheel wheel);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ticks are 8 dp apart. This is also how far a finger must move to change the selection by one
     * item.
     */
    private final float tickSpacing;
    private List<String> items = new ArrayList<>();
    private int index;
    private float downX;
    private int downIndex;
    private ScrollListener<String> scrollListener;

    public RulerWheel(Context context) {
        this(context, null);
    }

    public RulerWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickSpacing = 8 * getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> items) {
        // A null list becomes an empty one. The selection returns to the first item without
        // notifying the listener.
        this.items = items == null ? new ArrayList<String>() : items;
        index = 0;
        invalidate();
    }

    /**
     * Selects the item equal to value; an unknown value leaves the selection.
     */
    public void setSelectedValue(String value) {
        // indexOf compares with equals, so the value must match an item string exactly.
        int i = items.indexOf(value);
        if (i >= 0) {
            index = i;
            invalidate();
        }
    }

    /**
     * The index of the selected item.
     */
    public int getValue() {
        return index;
    }

    public void setScrollingListener(ScrollListener<String> scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel ignores touches. No listener events fire, and the index never
        // points into an empty list.
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downIndex = index;
                if (scrollListener != null) {
                    scrollListener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Measured from the touch-down point, not from the previous move, so rounding
                // never builds up. A leftward drag raises the index: with tickSpacing 16 px, a 40
                // px drag gives 2.5, which rounds to 3, so downIndex 5 becomes 8 before clamping
                // to the last item.
                int newIndex = Math.max(0, Math.min(items.size() - 1,
                        downIndex + Math.round((downX - event.getX()) / tickSpacing)));
                // The listener is called only on a real change, with the old and new labels.
                if (newIndex != index) {
                    String old = items.get(index);
                    index = newIndex;
                    invalidate();
                    if (scrollListener != null) {
                        scrollListener.onChanged(this, old, items.get(index));
                    }
                }
                return true;
            // Cancel also reports the drag as finished, so every started drag gets a matching end.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollListener != null) {
                    scrollListener.onScrollingFinished(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        float bottom = getHeight();
        paint.setColor(isEnabled() ? Color.DKGRAY : Color.LTGRAY);
        for (int i = 0; i < items.size(); i++) {
            // Item i sits (i - index) ticks from the centre, and items beyond either edge are
            // skipped.
            float x = centre + (i - index) * tickSpacing;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Items 0, 10, 20 and so on get a half-height tick with their label at the top; the
            // others get quarter-height ticks.
            boolean major = i % 10 == 0;
            canvas.drawLine(x, bottom, x, bottom - (major ? bottom / 2 : bottom / 4), paint);
            if (major) {
                canvas.drawText(items.get(i), x, paint.getTextSize(), paint);
            }
        }
        // The centre line is drawn last so it stays on top of the ticks.
        paint.setColor(Color.RED);
        canvas.drawLine(centre, 0, centre, bottom, paint);
    }
}
