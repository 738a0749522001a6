/*
 * Feeds a list of strings to a TosGallery wheel, one centered TextView per entry. The list is
 * fixed at construction; getView styles a view only when it creates it, reuses recycled ones, sets
 * the text and tags the view with the string under R.id.tag_wheel. getCount and getItem tolerate a
 * null list by returning 0 and null.
 */
package com.zenlavex.homemate.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.view.custom.wheelview.TosGallery;

import java.util.List;

public class StringWheelAdapter extends BaseAdapter {

    private Context context = null;

    private int itemWidth = -1;
    /**
     * Given in dp and converted to pixels in the constructor.
     */
    private int itemHeight = 50;
    private final int textColor;

    private List<String> items;

    public StringWheelAdapter(Context mContext, List<String> items) {
        this.context = mContext;
        itemHeight = (int) PhoneInfo.dpToPx(context, itemHeight);
        this.items = items;

        textColor = mContext.getResources().getColor(R.color.font_black);

    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing, e.g. position 3 on a
        // three-item list.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TextView text = null;
        if (view == null) {
            text = new TextView(context);
            view = text;
            view.setLayoutParams(new TosGallery.LayoutParams(itemWidth, itemHeight));
            text.setGravity(Gravity.CENTER);
            // Size is in sp here, so it follows the user's font scale, unlike the dip size used in
            // NumberWheelAdapter.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setTextColor(textColor);
        }

        if (text == null) {
            text = (TextView) view;
        }

        if (items != null && items.size() > 0) {
            String item = null;
            if (items != null && items.size() > 0) {
                item = items.get(position);
            }
            if (position < items.size()) {
                text.setText(item);
            }
            // The tag is the raw string, which callers read to learn the selection.
            view.setTag(R.id.tag_wheel, item);
        }

        return view;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored, because BaseAdapter's observable throws
        // IllegalArgumentException on null.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
