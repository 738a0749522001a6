package com.zenlavex.homemate.device.light.colorfullight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs under which LineTabIndicator draws its bar; the bar spans the current tab.
 */
public class LineTabLayout extends LinearLayout {
    private int currentPosition;

    public LineTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public float getIndicatorLeft(int position) {
        View tab = getChildAt(position);
        return tab == null ? 0 : tab.getLeft();
    }

    public float getIndicatorRight(int position) {
        View tab = getChildAt(position);
        return tab == null ? 0 : tab.getRight();
    }
}
