package com.zenlavex.homemate.scenelinkage.swipe;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a RecyclerView into item taps, item long presses and taps on empty space.
 * Events are only watched, never claimed, so scrolling and drag handling keep working.
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public RecyclerItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChild(e);
                if (child != null) {
                    onItemClick(RecyclerItemTouchListener.this.recyclerView.getChildViewHolder(child));
                } else {
                    onItemEmptySpaceClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = findChild(e);
                if (child != null) {
                    onItemLongClick(RecyclerItemTouchListener.this.recyclerView.getChildViewHolder(child), child);
                }
            }
        });
    }

    private View findChild(MotionEvent e) {
        return recyclerView.findChildViewUnder(e.getX(), e.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * A long press on an item; by default it is handed to {@link #onItemTouch}.
     */
    public void onItemLongClick(RecyclerView.ViewHolder vh, View childView) {
        onItemTouch(vh, childView);
    }

    /**
     * An item was pressed long enough to be picked up.
     */
    public void onItemTouch(RecyclerView.ViewHolder vh, View childView) {
    }

    public void onItemClick(RecyclerView.ViewHolder vh) {
    }

    /**
     * A tap that hit no item.
     */
    public void onItemEmptySpaceClick() {
    }
}
