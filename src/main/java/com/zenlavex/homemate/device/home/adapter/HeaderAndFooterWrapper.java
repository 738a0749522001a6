/*
 * Merges fixed header and footer views with an inner RecyclerView adapter by translating positions
 * and view types. getItemViewType encodes each fixed view's list index into a type at or above
 * 100000 or 200000, and onCreateViewHolder decodes it back to that view. Inner rows are forwarded
 * to the inner adapter with the header count subtracted from the position, and getItemCount adds
 * up all three groups.
 */
package com.zenlavex.homemate.device.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts header views before and footer views after the rows of an inner adapter. Header and
 * footer rows get view types from 100000 and 200000 up; inner rows keep their positions less the
 * headers.
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Inner adapter view types must stay below 100000, or onCreateViewHolder takes them for header
     * types.
     */
    private static final int BASE_HEADER = 100000;
    private static final int BASE_FOOTER = 200000;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private final RecyclerView.Adapter innerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    public int getHeadersCount() {
        return headerViews.size();
    }

    public int getFootersCount() {
        return footerViews.size();
    }

    private int getRealItemCount() {
        return innerAdapter.getItemCount();
    }

    private boolean isHeader(int position) {
        return position < getHeadersCount();
    }

    private boolean isFooter(int position) {
        return position >= getHeadersCount() + getRealItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // With 2 headers, positions 0 and 1 get the types 100000 and 100001, and these index
            // headerViews directly.
            return BASE_HEADER + position;
        } else if (isFooter(position)) {
            // With 2 headers and 5 inner rows, position 7 is the first footer: 200000 + 7 - 2 - 5
            // = 200000.
            return BASE_FOOTER + position - getHeadersCount() - getRealItemCount();
        }
        return innerAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footers are tested first because their types would also pass the header test of at least
        // 100000.
        if (viewType >= BASE_FOOTER) {
            return new FixedViewHolder(detach(footerViews.get(viewType - BASE_FOOTER)));
        } else if (viewType >= BASE_HEADER) {
            return new FixedViewHolder(detach(headerViews.get(viewType - BASE_HEADER)));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * A View can have only one parent. A fixed view still attached to an earlier holder's parent
     * is removed from it before it is wrapped again.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are shown as they are. Only inner rows reach the inner adapter,
        // at their shifted position.
        if (isHeader(position) || isFooter(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (isHeader(position) || isFooter(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeadersCount(), payloads);
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getFootersCount() + getRealItemCount();
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
