package com.zenlavex.homemate.roomfloor.drag;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.zenlavex.homemate.util.PhoneInfo;

/**
 * 用于拖动时的回调
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {
    private ItemDragListener listener;

    public ItemDragCallback(ItemDragListener listener) {
        this.listener = listener;
    }

    /**
     * ItemTouchHelper queries this when a long press starts, so each query also vibrates.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        //长按的时候
        PhoneInfo.vibrateShort();
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Only non-idle states highlight; clearing the highlight is left to clearView.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            selectedView = viewHolder.itemView;
            // Drops any pending highlight or reset so only the latest request applies 100 ms
            // later.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(101, 100);
        }
        // The listener is told after the base class has handled the new state.
        super.onSelectedChanged(viewHolder, actionState);

        if (listener != null)
            listener.onSelectedStateChanged(actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Points at the released item so the pending reset clears its background and not an
        // earlier one.
        selectedView = viewHolder.itemView;
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(102, 100);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Vertical drag only; 0 disables swiping in both directions.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder tagViewHolder) {
        if (listener != null)
            listener.onItemMove(srcViewHolder, tagViewHolder);
        // Returning false tells ItemTouchHelper no move happened; reordering is left to the
        // listener.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    /** Interface to notify when an item ViewHolder is moved by the user
     * or its selection state changes. */
    public interface ItemDragListener {

        /**
         * Callback triggered when a view holder is moved/dragged by the user.
         *
         * @param fromViewHolder The view holder being dragged
         * @param toViewHolder   The view holder it is dragged over
         */
        void onItemMove(RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder);

        /** Callback triggered when a view holder state changed.
         *
         * @param actionState one of the ItemTouchHelper ACTION_STATE_* values
         */
        void onSelectedStateChanged(int actionState);
    }


    /**
     * The last item selected or released; the handler applies colours to it when a message runs.
     */
    private View selectedView;
    // 101: 高亮拖动中的条目, 102: 恢复条目背景
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    if (selectedView != null)
                        selectedView.setBackgroundColor(0x859487C5);
                    break;
                case 102:
                    if (selectedView != null)
                        selectedView.setBackgroundColor(0);
                    break;
            }
            return false;
        }
    });
}
