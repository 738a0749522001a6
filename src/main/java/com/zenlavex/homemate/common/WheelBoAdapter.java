/*
 * Shows WheelBo objects in a TosGallery wheel by their getName text. Like StringWheelAdapter it
 * builds and styles a TextView only when no recycled view is given, but it uses the title color
 * and a single ellipsized line, and it tags each view with the whole WheelBo, so a selection
 * handler gets the object rather than its label. setItems replaces the list and notifies observers
 * so the wheel rebinds.
 */
package com.zenlavex.homemate.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.view.custom.wheelview.TosGallery;
import com.zenlavex.homemate.view.custom.wheelview.WheelBo;

import java.util.List;

public class WheelBoAdapter extends BaseAdapter {

    private Context context = null;

    private int itemWidth = -1;
    /**
     * Given in dp and converted to pixels in the constructor.
     */
    private int itemHeight = 50;

    private final int textColor;

    private List<WheelBo> items;

    public WheelBoAdapter(Context mContext, List<WheelBo> items) {
        this.context = mContext;
        itemHeight = (int) PhoneInfo.dpToPx(context, itemHeight);
        this.items = items;
        textColor = mContext.getResources().getColor(R.color.title_color);
    }

    /**
     * Passing null empties the wheel, since getCount then reports 0.
     */
    public void setItems(List<WheelBo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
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
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setTextColor(textColor);
            // Long names stay on one line and end in an ellipsis instead of wrapping beyond the
            // fixed row height.
            text.setSingleLine();
            text.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (text == null) {
            text = (TextView) view;
        }

        // The size check comes before get, so an out-of-range position leaves the view's previous
        // text and tag unchanged.
        if (items != null && items.size() > 0 && position < items.size()) {
            WheelBo item = items.get(position);
            if (position < items.size()) {
                text.setText(item.getName());
            }
            // The tag holds the WheelBo itself, not the name shown.
            view.setTag(R.id.tag_wheel, item);
        }

        return view;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is dropped, because BaseAdapter's observable throws
        // IllegalArgumentException on null.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
