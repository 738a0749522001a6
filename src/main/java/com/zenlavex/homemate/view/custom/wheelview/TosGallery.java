/*
 * Lays out a strip of adapter views around the selected position and moves it by touch.
 * onTouchEvent feeds drag distances to scrollBy, which shifts offset and steps selected each time
 * offset passes half an item; every change asks for a new layout. onLayout rebuilds all children
 * on each pass, placing item k at k item sizes from the centre minus offset, and wraps positions
 * when scroll cycle is on. Lifting or cancelling the touch snaps offset to zero, then calls the
 * end-fling listener before the selection listener. The axis comes from isVertical, which
 * subclasses override.
 */
package com.zenlavex.homemate.view.custom.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A row of items (a column in WheelView) scrolled by dragging, with the selected item in the
 * middle. Letting go settles on the nearest item and tells the OnEndFlingListener and the
 * OnItemSelectedListener. With scroll cycle the ends join.
 */
public class TosGallery extends TosAdapterView<Adapter> {
    private static final int DEFAULT_ITEM_DP = 50;
    private Adapter adapter;
    /**
     * Any data change clamps the current selection to the new count through setSelection, which
     * also clears the drag offset.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            setSelection(selected);
        }
    };
    private int selected;
    /**
     * How far (px) the items are dragged past the selected one.
     */
    private float offset;
    /**
     * Scroll-axis coordinate of the previous touch event, so each move scrolls only by the
     * difference.
     */
    private float lastTouch;
    /**
     * Cycling is on by default: positions wrap modulo the count both in onLayout and in scrollBy.
     */
    private boolean scrollCycle = true;
    private OnEndFlingListener onEndFlingListener;

    public interface OnEndFlingListener {
        void onEndFling(TosGallery gallery);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected boolean isVertical() {
        return false;
    }

    public void setScrollCycle(boolean scrollCycle) {
        this.scrollCycle = scrollCycle;
    }

    public void setOnEndFlingListener(OnEndFlingListener listener) {
        onEndFlingListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        // The observer moves to the new adapter, so the old adapter's changes no longer reset this
        // view; selection and offset restart at the first item.
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        selected = 0;
        offset = 0;
        requestLayout();
    }

    /**
     * Shows items as centred lines of text.
     */
    protected void setTextItems(final List<String> items) {
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list counts as empty, so onLayout adds no views for it.
                return items == null ? 0 : items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setTextSize(18);
                text.setText(items.get(position));
                return text;
            }
        });
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void setSelection(int position) {
        int count = count();
        // Clamped into 0..count-1 even with scroll cycle on: with 5 items, 7 becomes 4 and -2
        // becomes 0; an empty adapter holds 0.
        selected = count == 0 ? 0 : Math.max(0, Math.min(position, count - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setSelection(Integer position) {
        setSelection(position == null ? 0 : position.intValue());
    }

    @Override
    public int getSelectedItemPosition() {
        // An empty adapter reports INVALID_POSITION even though selected is held at 0.
        return count() == 0 ? INVALID_POSITION : selected;
    }

    @Override
    public Object getSelectedItem() {
        return count() == 0 ? null : adapter.getItem(selected);
    }

    @Override
    public View getSelectedView() {
        // Children carry their adapter position as a tag set in onLayout. With scroll cycle and
        // few items the same position can appear more than once, and the first child found is
        // returned.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag(com.zenlavex.anxinzhineng.R.id.wheel_position) instanceof Integer
                    && (Integer) getChildAt(i).getTag(com.zenlavex.anxinzhineng.R.id.wheel_position) == selected) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int itemSize() {
        // 50 dp in pixels along the scroll axis: at density 3.0 an item is 150 px.
        return (int) (DEFAULT_ITEM_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each pass discards the previous children and asks the adapter for new ones, so onLayout
        // is the only place item views are created.
        removeAllViewsInLayout();
        int count = count();
        if (count == 0) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        int size = itemSize();
        int center = (isVertical() ? height : width) / 2;
        // Items needed on each side of the centre: a 480 px wheel with 150 px items gives
        // 480/150/2+1 = 2, so five items (k = -2..2) are laid out.
        int visible = (isVertical() ? height : width) / size / 2 + 1;
        for (int k = -visible; k <= visible; k++) {
            int position = selected + k;
            if (scrollCycle) {
                // The double modulo keeps the result non-negative: selected 0, k -2, count 5 gives
                // (-2 % 5 + 5) % 5 = 3.
                position = ((position % count) + count) % count;
            } else if (position < 0 || position >= count) {
                // Without cycling, slots before the first item or past the last stay empty.
                continue;
            }
            View child = adapter.getView(position, null, this);
            child.setTag(com.zenlavex.anxinzhineng.R.id.wheel_position, position);
            addViewInLayout(child, -1, new LayoutParams(LayoutParams.MATCH_PARENT, size), true);
            // Item k starts half an item before the centre, plus k items, pulled back by offset:
            // centre 240, size 150, k 1, offset 30 gives 240 - 75 + 150 - 30 = 285.
            int start = (int) (center - size / 2 + k * size - offset);
            if (isVertical()) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
                child.layout(0, start, width, start + size);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                child.layout(start, 0, start + size, height);
            }
            // Every child other than the selected position is dimmed to 40% opacity.
            child.setAlpha(position == selected ? 1f : 0.4f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = itemSize();
        // With no limit from the parent the view asks for three items' worth on each side;
        // otherwise it takes the offered size.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? size * 3
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? size * 3
                : MeasureSpec.getSize(heightMeasureSpec);
        // A vertical wheel under an at-most limit is capped at three items tall, for example 450
        // px at 150 px items, even when more room is offered.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && isVertical()) {
            height = Math.min(height, size * 3);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float position = isVertical() ? event.getY() : event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = position;
                // Claiming the down event is what makes the following move and up events arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving towards smaller coordinates gives a positive distance, which
                // brings the following items towards the centre.
                scrollBy(lastTouch - position);
                lastTouch = position;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the items by distance px (positive: towards the following items).
     */
    private void scrollBy(float distance) {
        int count = count();
        if (count == 0) {
            return;
        }
        int size = itemSize();
        offset += distance;
        // Selection steps forward while offset is beyond half an item: with size 150, offset 200
        // becomes selected + 1 and offset 50. Without cycling the loop stops at the last item and
        // offset keeps the rest.
        while (offset > size / 2f && (scrollCycle || selected < count - 1)) {
            selected = scrollCycle ? (selected + 1) % count : selected + 1;
            offset -= size;
        }
        // The mirror case for backward drags: offset -200 becomes selected - 1 and offset -50,
        // stopping at the first item when not cycling.
        while (offset < -size / 2f && (scrollCycle || selected > 0)) {
            selected = scrollCycle ? (selected - 1 + count) % count : selected - 1;
            offset += size;
        }
        requestLayout();
    }

    private void settle() {
        // Any leftover drag offset is dropped, so the selected item jumps to the centre with no
        // animation.
        offset = 0;
        requestLayout();
        // The end-fling listener runs before onItemSelected, and both fire on every up or cancel,
        // even when the selection did not change.
        if (onEndFlingListener != null) {
            onEndFlingListener.onEndFling(this);
        }
        fireItemSelected(selected);
    }
}
