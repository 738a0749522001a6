/*
 * Shows position tips as single-text rows in a ListView. Each row displays the tip's name and also
 * carries the tip itself as a view tag under tag_amap_tip, which the activity reads back when a
 * row is clicked.
 */
package com.zenlavex.homemate.user.family.position;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

import java.util.ArrayList;
import java.util.List;

public class PositionTipAdapter extends BaseAdapter {
    private List<HmPositionTip> tips;
    private LayoutInflater inflater;

    public PositionTipAdapter(Context context, List<HmPositionTip> tips) {
        // A null list is replaced by an empty one, so getItem and getView always work on a list. A
        // non-null list is kept by reference, not copied.
        this.tips = tips = tips == null ? new ArrayList<HmPositionTip>() : tips;
        this.inflater = LayoutInflater.from(context);
    }

    public void setTips(List<HmPositionTip> tips) {
        this.tips = tips = tips == null ? new ArrayList<HmPositionTip>() : tips;
        // Makes the ListView redraw its rows from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tips == null ? 0 : tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it does not stay with an item after setTips.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and then recycled. The ViewHolder kept in the default tag avoids
        // calling findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_text, null);
            viewHolder = new ViewHolder();
            viewHolder.tipNameView = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HmPositionTip tip = tips.get(position);
        if (tip != null) {
            viewHolder.tipNameView.setText(tip.getName());
            // The tip uses a separate tag key so it does not replace the ViewHolder kept in the
            // default tag.
            convertView.setTag(R.id.tag_amap_tip, tip);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tipNameView;
    }
}
