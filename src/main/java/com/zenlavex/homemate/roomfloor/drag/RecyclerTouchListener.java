/*
 * Turns raw touches on a RecyclerView into item-level tap and long-press callbacks. Each event is
 * fed into a GestureDetectorCompat, and the touched child is resolved to its ViewHolder.
 * Subclasses override onItemClick and onItemLongPress, which do nothing by default. Events are
 * only observed and never claimed.
 */
package com.zenlavex.homemate.roomfloor.drag;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public RecyclerTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false leaves the event to RecyclerView and its children. The detector only
        // watches.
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

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Coordinates are in RecyclerView space. A tap on padding or between items finds no
            // child, so no callback fires.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                onItemClick(holder);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long presses follow the same child lookup as taps, so a press on empty space reports
            // nothing.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                onItemLongPress(holder);
            }
        }
    }

    public void onItemLongPress(RecyclerView.ViewHolder viewHolder) {

    }

    public void onItemClick(RecyclerView.ViewHolder viewHolder) {

    }
}
