/*
 * Wraps GridLayoutManager's layout pass so that an IndexOutOfBoundsException raised inside
 * RecyclerView's layout is logged and the pass abandoned, instead of crashing the app.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zenlavex.homemate.common.log.DebugLog;

/**
 * A GridLayoutManager that survives a data change the adapter reported late (see
 * WrapContentLinearLayoutManager).
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.getCommAlt().errorTrace(e);
        }
    }
}
