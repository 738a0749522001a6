/*
 * After the list draws its rows, dispatchDraw asks findPinnedView for the nearest pinned-type item
 * at or above the first visible row. It draws that item again over the top, clipped to its own
 * height and followed by a thin shadow strip. The header view is built from the adapter once per
 * section and cached with its position. A data set observer on the unwrapped adapter drops that
 * cache when the data changes; the observer moves when the adapter changes and is removed on
 * detach.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.zenlavex.homemate.view.custom.pulltorefresh.PullRefreshView;

/**
 * A pull-to-refresh list whose current section header (an item of a pinned view type) stays drawn
 * at the top while its section scrolls under it.
 */
public class PinnedSectionListView extends PullRefreshView {
    /**
     * Cached header view, paired with pinnedPosition, the adapter position it was built for; -1
     * means no cache.
     */
    private View pinnedView;
    private int pinnedPosition = -1;
    private boolean shadowVisible = true;
    /**
     * Shadow strip height in raw pixels, not dp.
     */
    private static final int SHADOW_HEIGHT = 3;
    private final android.graphics.Paint shadowPaint = new android.graphics.Paint();
    /**
     * The adapter the observer is currently registered with, kept so it can be unregistered on
     * change or detach.
     */
    private PinnedSectionListAdapter observedAdapter;
    private final DataSetObserver pinnedDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedView = null;
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedView = null;
            pinnedPosition = -1;
        }
    };

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setColor(0x33000000);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(pinnedDataObserver);
            observedAdapter = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View section = findPinnedView();
        if (section != null) {
            canvas.save();
            // Clipping keeps the header from painting past its own measured height onto the rows
            // below.
            canvas.clipRect(0, 0, getWidth(), section.getHeight());
            section.draw(canvas);
            canvas.restore();
            if (shadowVisible) {
                canvas.drawRect(0, section.getHeight(), getWidth(), section.getHeight() + SHADOW_HEIGHT, shadowPaint);
            }
        }
    }

    private View findPinnedView() {
        ListAdapter adapter = getAdapter();
        if (adapter == null || getChildCount() == 0) {
            return null;
        }
        PinnedSectionListAdapter pinnedAdapter = pinnedAdapter(adapter);
        if (pinnedAdapter == null) {
            return null;
        }
        // Compared by identity: a new adapter gets the observer, the old one loses it, and any
        // header built from the old adapter is discarded.
        if (pinnedAdapter != observedAdapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterDataSetObserver(pinnedDataObserver);
            }
            pinnedAdapter.registerDataSetObserver(pinnedDataObserver);
            observedAdapter = pinnedAdapter;
            pinnedView = null;
            pinnedPosition = -1;
        }
        // Header views added to the list shift positions, so their count is subtracted to get an
        // adapter index; e.g. 1 header with first visible position 5 gives adapter position 4.
        // While a list header is still at the top the value is negative and the loop does not run.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        // Walks upward from the first visible item, clamped to the last adapter index, to the
        // nearest pinned item; if none is found no header is drawn.
        for (int position = Math.min(first, pinnedAdapter.getCount() - 1); position >= 0; position--) {
            if (pinnedAdapter.isItemViewTypePinned(pinnedAdapter.getItemViewType(position))) {
                // Rebuilds only when the section changed or the cache was cleared; otherwise the
                // cached view is returned as is.
                if (position != pinnedPosition || pinnedView == null) {
                    pinnedView = pinnedAdapter.getView(position, position == pinnedPosition ? pinnedView : null, this);
                    // The view is never attached to the list, so it is measured by hand at the
                    // list's full width and its natural height, then laid out before drawing.
                    pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
                    pinnedPosition = position;
                }
                return pinnedView;
            }
        }
        return null;
    }

    private PinnedSectionListAdapter pinnedAdapter(ListAdapter adapter) {
        // ListView wraps the adapter in HeaderViewListAdapter when header or footer views exist;
        // unwrapping finds the pinned interface on the caller's adapter.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }
}
