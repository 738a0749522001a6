/*
 * A grey divider whose width follows its layout and whose height, unless the layout sets it
 * exactly, is a thin line derived from the screen density.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin divider line.
 */
public class LineView extends View {

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE5E5E5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast applies to density before the division: density 3 gives 1 px, 4 gives 2, and
        // 1.5 gives 0, which max raises to 1.
        int line = Math.max(1, (int) getResources().getDisplayMetrics().density / 2);
        // Only an exact height is kept; wrap_content, or any non-exact spec, gets the thin line.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : line);
    }
}
