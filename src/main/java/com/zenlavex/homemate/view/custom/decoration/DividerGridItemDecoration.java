/*
 * Reserves and paints a strip of size pixels beside each item of a RecyclerView. getItemOffsets
 * grows each item's bounds by size (below it when orientation is 1, to its right for any other
 * value), and onDraw paints a rectangle in the paint's colour into exactly that reserved space.
 * Both methods test orientation the same way; if they disagreed, lines would be drawn over items
 * instead of into the gap.
 */
package com.zenlavex.homemate.view.custom.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines of size px and color between the items of a list or grid: orientation 1 below each item,
 * 0 to the right of each item.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public DividerGridItemDecoration(int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than 1 takes the else branch. Adding to outRect, rather than
        // setting it, keeps offsets that other decorations have already put there.
        if (orientation == 1) {
            outRect.bottom += size;
        } else {
            outRect.right += size;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only children currently attached are drawn. For example, a child spanning x 0 to 300
        // with bottom 200 and size 2 gets the rectangle (0, 200) to (300, 202).
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 1) {
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
