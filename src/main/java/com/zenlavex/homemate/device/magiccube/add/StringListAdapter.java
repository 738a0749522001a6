/*
 * Shows a list of strings, one per row, in the single text view of the item_stb_text layout. The
 * list is kept as passed in and each row's id is its position.
 */
package com.zenlavex.homemate.device.magiccube.add;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {
    private List<String> items;

    /**
     * Delegates to itemAt, which returns the same element typed as String.
     */
    public Object getItem(int position) {
        return itemAt(position);
    }

    public StringListAdapter(List<String> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public String itemAt(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        StringViewHolder holder = null;
        // New rows are inflated and their text view is cached in a holder set as the tag; recycled
        // rows reuse that holder.
        if (convertView == null) {
            holder = new StringViewHolder();
            View view = View.inflate(parent.getContext(), R.layout.item_stb_text,null);
            holder.nameText = ((TextView) view.findViewById(R.id.name));
            convertView = view;
            convertView.setTag(holder);
        } else {
            holder = (StringViewHolder) convertView.getTag();
        }
        holder.nameText.setText(items.get(position));
        return convertView;
    }

    /**
     * A null observer is ignored instead of being passed to the base class.
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }

    class StringViewHolder {
        public TextView nameText;
    }
}
