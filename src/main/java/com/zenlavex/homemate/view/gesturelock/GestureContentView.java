/*
 * Builds a square three-by-three grid of point icons for a gesture lock and hands the same point
 * list to a separate line-drawing view. The constructor sizes the cells, creates the nine icons
 * with their GesturePoint bounds, then builds the GestureDrawline from that list. setParentView
 * must then run to size both views and attach them to a parent.
 */
package com.zenlavex.homemate.view.gesturelock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.skin.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class GestureContentView extends ViewGroup {
    private GestureDrawline gestureDrawline;
    private int blockWidth;
    private int[] screenDispaly;
    private List<GesturePoint> list;

    /**
     * Divisor for the inset on each side of a cell: with a 360 px block the inset is 90, leaving a
     * 180 px icon centred in the cell.
     */
    private int baseNum = 4;

    private Context context;
    private boolean isVerify;

    public GestureContentView(Context context, boolean isVerify, String gesturePassword, GestureDrawline.GestureCallBack gestureCallBack) {
        super(context);
        screenDispaly = AppUtil.getScreenDispaly(context);
        // Must be set before addChild, which derives every point's bounds from it; a first display
        // value of 1080 gives 360 px blocks.
        this.blockWidth = screenDispaly[0] / 3;
        list = new ArrayList<>();
        this.context = context;
        this.isVerify = isVerify;
        addChild();
        // Created after addChild so the list it receives already holds all nine points.
        gestureDrawline = new GestureDrawline(context, list, isVerify, gesturePassword, gestureCallBack);
    }

    private void addChild() {
        Drawable unSelected = ThemeManager.getInstance().tint(context.getResources().getDrawable(R.drawable.icon_hand_unselected));
        for (int i = 0; i < 9; i++) {
            final ImageView iv = new ImageView(context);
            iv.setBackgroundDrawable(unSelected);
            addView(iv);
            invalidate();
            int row = i / 3;
            int col = i % 3;
            int leftSpace = blockWidth / baseNum;
            int topSpace = blockWidth / baseNum;
            int rightSpace = blockWidth / baseNum;
            int butSpace = blockWidth / baseNum;
            int left = col * blockWidth + leftSpace;
            int top = row * blockWidth + topSpace;
            int right = col * blockWidth + blockWidth - rightSpace;
            int bottom = row * blockWidth + blockWidth - butSpace;
            // Points are numbered 1 to 9 row by row; for i = 4 with 360 px blocks, row 1 and col 1
            // give left 450, top 450, right 630, bottom 630. The constructor takes left and right
            // before top and bottom.
            GesturePoint p = new GesturePoint(left, right, top, bottom, iv, i + 1, context);
            list.add(p);
        }
    }

    public void setParentView(ViewGroup parent) {
        int size = screenDispaly[0];
        // Both views get the same square size, so the line layer covers the whole grid.
        LayoutParams layoutParams = new LayoutParams(size, size);
        setLayoutParams(layoutParams);
        gestureDrawline.setLayoutParams(layoutParams);
        // The line view is added first, so the icons in this view are drawn over it.
        parent.addView(gestureDrawline);
        parent.addView(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / 3;
            int col = i % 3;
            int leftSpace = blockWidth / baseNum;
            int topSpace = blockWidth / baseNum;
            int rightSpace = blockWidth / baseNum;
            int butSpace = blockWidth / baseNum;
            View childView = getChildAt(i);
            // Repeats the bounds arithmetic from addChild so each icon sits inside the box its
            // GesturePoint holds; changing one without the other would put touches and icons out
            // of line.
            childView.layout(col * blockWidth + leftSpace, row * blockWidth + topSpace, col * blockWidth + blockWidth - rightSpace, row * blockWidth + blockWidth - butSpace);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // Children get the parent's specs only so they are measured; their final size comes
            // from the explicit bounds in onLayout.
            childView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }

    public void setVerify(boolean verify) {
        isVerify = verify;
    }
}
