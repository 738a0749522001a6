/*
 * Holds one lock point's pixel bounds, its icon and its number, and answers the hit test and the
 * centre used for drawing lines.
 */
package com.zenlavex.homemate.view.gesturelock;

import android.content.Context;
import android.widget.ImageView;

/**
 * One of the nine points of the gesture lock: its bounds, icon and number (1-9).
 */
public class GesturePoint {
    final int left;
    final int right;
    final int top;
    final int bottom;
    final ImageView image;
    final int num;

    public GesturePoint(int left, int right, int top, int bottom, ImageView image, int num, Context context) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.image = image;
        this.num = num;
    }

    boolean contains(float x, float y) {
        // Left and top edges are inside, right and bottom are not, so two points sharing an edge
        // never both claim the same touch.
        return x >= left && x < right && y >= top && y < bottom;
    }

    int centerX() {
        // Integer division: bounds 0 and 101 give a centre of 50.
        return (left + right) / 2;
    }

    int centerY() {
        return (top + bottom) / 2;
    }
}
