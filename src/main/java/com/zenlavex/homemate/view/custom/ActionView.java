/*
 * Builds its two children in code: a small round dot view, hidden at first, then a TextView.
 * setAction fills the text and hides the dot, and setActionIsPoint shows the dot after it. One
 * GradientDrawable is the dot's background, so colouring that drawable recolours the dot.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.util.DeviceDisplayUtil;

/**
 * What a timer or countdown does, in words ("Open", "On 50%"), optionally after a dot.
 */
public class ActionView extends LinearLayout {
    private final View pointView;
    private final TextView textView;
    private final GradientDrawable point = new GradientDrawable();

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The dot's side is 6 dp in pixels, so at density 2.0 it is 12 px; the same value is the
        // gap between dot and text.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        point.setShape(GradientDrawable.OVAL);
        pointView = new View(context);
        pointView.setBackground(point);
        pointView.setVisibility(GONE);
        LayoutParams pointParams = new LayoutParams(size, size);
        pointParams.rightMargin = size;
        addView(pointView, pointParams);
        textView = new TextView(context);
        addView(textView);
    }

    public void setAction(Action action) {
        // Hiding the dot here makes every plain setAction call drop a dot left by an earlier
        // setActionIsPoint.
        pointView.setVisibility(GONE);
        textView.setText(DeviceDisplayUtil.getActionName(getContext(), action));
    }

    /**
     * The action's text after a dot.
     */
    public void setActionIsPoint(Action action) {
        setAction(action);
        pointView.setVisibility(VISIBLE);
    }

    /**
     * withPoint: the dot takes the colour too.
     */
    public void setActionTextColor(int color, boolean withPoint) {
        textView.setTextColor(color);
        if (withPoint) {
            point.setColor(color);
        }
    }

    /**
     * The smaller text of the timer list.
     */
    public void setTimingActionTextSize() {
        // The size is in sp, the unit setTextSize(float) uses.
        textView.setTextSize(14);
    }
}
