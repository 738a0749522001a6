/*
 * Adds a selection listener of its own to AdapterView. Subclasses call fireItemSelected with a
 * position once a selection settles. It turns that into onItemSelected, with the selected child
 * view and the adapter's item id, or into onNothingSelected when the position has no item.
 */
package com.zenlavex.homemate.view.custom.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * An adapter view that tells its own OnItemSelectedListener which item became selected.
 */
public abstract class TosAdapterView<T extends Adapter> extends AdapterView<T> {
    private OnItemSelectedListener onItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    protected void fireItemSelected(int position) {
        if (onItemSelectedListener == null) {
            return;
        }
        T adapter = getAdapter();
        // A missing adapter, or a position outside 0..count-1 (for example 3 with three items),
        // reports nothing selected and does not read the adapter.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            onItemSelectedListener.onNothingSelected(this);
        } else {
            onItemSelectedListener.onItemSelected(this, getSelectedView(), position, adapter.getItemId(position));
        }
    }
}
