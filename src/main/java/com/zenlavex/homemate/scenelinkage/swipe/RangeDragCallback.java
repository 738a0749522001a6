/*
 * Configures RecyclerView item touch handling so items can be dragged only between adapter
 * positions inside an inclusive range, forwarding moves and swipes to an ItemActionListener.
 * Long-press dragging is off, so a drag has to be started by other code through ItemTouchHelper.
 * onSelectedChanged captures a row's original background once and reapplies a copy. clearView
 * restores that background with full alpha and tells an optional ClearViewListener that the
 * gesture has ended.
 */
package com.zenlavex.homemate.scenelinkage.swipe;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.zenlavex.homemate.common.log.DebugLog;

public class RangeDragCallback extends ItemTouchHelper.Callback {

    /**
     * Inclusive bounds of draggable positions; the defaults allow every position until setRange
     * narrows them.
     */
    private int rangeStart = 0;
    private int rangeEnd = Integer.MAX_VALUE;
    /**
     * Background cached at the first non-idle selection; an originalColor of -1 means nothing has
     * been captured yet, and 0 records that the row had no background.
     */
    private Drawable originalBackground = null;
    private int originalColor = -1;
    private ItemActionListener itemListener;
    private ClearViewListener clearListener;

    public RangeDragCallback(ItemActionListener adapter) {
        this.itemListener = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int flags = 0;
        // getAdapterPosition returns -1 (NO_POSITION) while the adapter is updating, and such rows
        // get no movement.
        int position = viewHolder.getAdapterPosition();
        // 设置拖拽方向;
        if (position > -1 && position >= rangeStart && position <= rangeEnd) {
            RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
            // Grid rows may move in four directions and other layouts only vertically; the swipe
            // flags are 0 in both cases.
            if (mLayoutManager instanceof GridLayoutManager) {//使用的表格布局，可上下左右
                flags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            } else {
                flags = makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
        } else {
            DebugLog.getCommAlt().debug("position:" + position);
        }
        return flags;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Only targets inside the range are reported to the listener; moves toward positions
        // outside it are logged and dropped.
        if (toPosition >= rangeStart && toPosition <= rangeEnd) {
            itemListener.onItemMove(fromPosition, toPosition);
        } else {
            DebugLog.getCommAlt().debug("fromPosition:" + fromPosition
                    + ",toPosition:" + toPosition);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position > -1) {
            itemListener.onItemSwiped(position);
        } else {
            DebugLog.getCommAlt().debug("position:" + position);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades the row as it slides: a dX of 270 on a 1080-pixel row gives alpha 1 - 270/1080
            // = 0.75, reaching 0 at full width.
            final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Runs only while nothing is cached, so the first selected row's background is reused
            // for every later row.
            if (originalBackground == null && originalColor == -1) {
                Drawable background = viewHolder.itemView.getBackground();

                if (background == null) {
                    originalColor = 0;
                } else {
                    // A new drawable from the constant state keeps the cached copy separate from
                    // the one the view is using.
                    originalBackground = background.getConstantState().newDrawable();
                }
            }

            if (originalBackground != null) {
                // A fresh copy is made on each selection so one drawable instance is not set on
                // several views.
                originalBackground = (originalBackground.getConstantState().newDrawable());
            }

            viewHolder.itemView.setBackgroundDrawable(originalBackground);
        }

        super.onSelectedChanged(viewHolder, actionState);

    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Restores the alpha that onChildDraw lowered during a swipe.
        viewHolder.itemView.setAlpha(1.0f);

        if (originalBackground != null) {
            viewHolder.itemView.setBackgroundDrawable(originalBackground);
        }

        // A recorded color of 0 sets the background to transparent.
        if (originalColor != -1) {
            viewHolder.itemView.setBackgroundColor(originalColor);
        }

        if (clearListener != null) {
            clearListener.onViewCleared();
        }
    }

    /**
     * Bounds are inclusive and not checked; a start greater than the end leaves no draggable
     * position.
     */
    public void setRange(int startPosition, int endPosition) {
        this.rangeStart = startPosition;
        this.rangeEnd = endPosition;
        DebugLog.getCommAlt().debug("startPosition:" + startPosition
                + ",endPosition:" + endPosition);
    }


    public int getRangeStart() {
        return rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public RangeDragCallback setClearListener(ClearViewListener clearListener) {
        this.clearListener = clearListener;
        return this;
    }

    public interface ClearViewListener {
        void onViewCleared();
    }

    public interface ItemActionListener {

        void onItemMove(int fromPosition, int toPosition);

        void onItemSwiped(int position);

    }


}
