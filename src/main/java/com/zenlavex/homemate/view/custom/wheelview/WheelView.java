package com.zenlavex.homemate.view.custom.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A vertical TosGallery: a wheel of values scrolled up and down.
 */
public class WheelView extends TosGallery {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isVertical() {
        return true;
    }
}
