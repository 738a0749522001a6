/*
 * A wheel of strings that does not cycle. setData keeps the list and hands it to the wheel. Each
 * position the wheel reports as selected is mapped back to its string in that list and passed to
 * the registered listener. Data must be set before the wheel reports a selection while a listener
 * is set.
 */
package com.zenlavex.homemate.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenlavex.homemate.view.custom.wheelview.TosAdapterView;
import com.zenlavex.homemate.view.custom.wheelview.WheelView;

import java.util.List;

/**
 * A wheel of texts; the text the user stops on goes to the onSelectListener.
 */
public class PickerView extends WheelView {
    private List<String> data;
    private onSelectListener selectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollCycle(false);
        setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                if (selectListener != null) {
                    // position indexes data, so data must be the same list that was given to
                    // setTextItems, keeping wheel positions and list indexes aligned.
                    selectListener.onSelect(data.get(position));
                }
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {
            }
        });
    }

    public void setData(List<String> data, int selectedIndex) {
        this.data = data;
        setTextItems(data);
        // selectedIndex is a position in data, not a value.
        setSelection(selectedIndex);
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    public void setSelected(int index) {
        setSelection(index);
    }

    public void setSelected(String text) {
        // Unknown text, or no data yet, leaves the selection unchanged; with duplicate strings the
        // first match is chosen.
        if (data != null && data.contains(text)) {
            setSelection(data.indexOf(text));
        }
    }

    /**
     * The wheel's selected position, which is an index into data.
     */
    public int getmCurrentSelected() {
        return getSelectedItemPosition();
    }
}
