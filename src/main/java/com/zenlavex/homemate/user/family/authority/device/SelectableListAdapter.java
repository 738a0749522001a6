/*
 * Shows floors or rooms by name, like FilterMenuAdapter, but each row is inflated from
 * item_selectable_text. The chosen row is marked through the TextView's selected state rather than
 * its typeface. setData and setSelectedPosition both trigger a redraw.
 */
package com.zenlavex.homemate.user.family.authority.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of floors or rooms by name, with one row marked as chosen (-1: none).
 */
public class SelectableListAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Never null after the constructor runs, because setData replaces null with an empty list.
     */
    private List<T> data;
    private int selectedPosition = -1;

    public SelectableListAdapter(Context context, List<T> data) {
        this.inflater = LayoutInflater.from(context);
        setData(data);
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /**
     * The position is not range-checked. A value such as 5 on a three-row list simply marks no
     * row.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the row use the parent's layout
            // params without being added to it; the adapter returns the view itself.
            convertView = inflater.inflate(R.layout.item_selectable_text, parent, false);
        }
        T item = data.get(position);
        String name;
        if (item instanceof Floor) {
            name = ((Floor) item).getFloorName();
        } else if (item instanceof Room) {
            name = ((Room) item).getRoomName();
        } else {
            // Any item that is neither a Floor nor a Room shows its String.valueOf text, and a
            // null item shows "null".
            name = String.valueOf(item);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
        textView.setText(name);
        // This sets true or false on every bind, so a recycled row cannot keep a previous row's
        // mark.
        textView.setSelected(position == selectedPosition);
        return convertView;
    }
}
