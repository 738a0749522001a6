package com.zenlavex.homemate.view.custom.progress;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-down refresh of a page, with its spinner colours given as colour resources.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorScheme(int color1, int color2, int color3, int color4) {
        setColorSchemeResources(color1, color2, color3, color4);
    }
}
