package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose right drawable is a button of its own: a tap on it goes to the
 * DrawableRightClickListener, other taps to the view's click listener.
 */
public class DrawableTextView extends TextView {

    public interface DrawableRightClickListener {
        void onDrawableRightClickListener(android.view.View v);
    }

    private DrawableRightClickListener drawableRightClickListener;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableRightClick(DrawableRightClickListener listener) {
        drawableRightClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (event.getAction() == MotionEvent.ACTION_UP && right != null && drawableRightClickListener != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            drawableRightClickListener.onDrawableRightClickListener(this);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
