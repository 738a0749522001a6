/*
 * Pads every RecyclerView item equally on all four sides, using a spacing that DensityUtil.dpToPx
 * converts once in the constructor.
 */
package com.zenlavex.homemate.view.custom.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlavex.homemate.util.DensityUtil;

public class SpaceGridDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;

    public SpaceGridDecoration(Context context, int mSpace) {
        this.mSpace = DensityUtil.dpToPx(context, (float) mSpace);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each side gets half the spacing, so two neighbouring items together leave one full gap;
        // integer halving turns 9 px into 4 per side, leaving 8 between items.
        outRect.set(mSpace / 2, mSpace / 2, mSpace / 2, mSpace / 2);
    }
}
