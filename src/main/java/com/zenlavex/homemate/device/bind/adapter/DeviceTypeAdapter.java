/*
 * Shows device types as icon-and-name cells from ImageName entries and marks the cell whose type
 * equals selectedType by setting the view's selected state. Entries of type -1 are blank filler
 * cells. getItemId returns the type, so a click handler gets the type directly and can skip -1.
 * setSelectedType and setLimitedTypes both redraw the cells.
 */
package com.zenlavex.homemate.device.bind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.ImageName;

import java.util.List;

/**
 * The device types to choose from, as pictures with names; the chosen one is marked. A cell's item
 * id is its device type (-1: an empty cell).
 */
public class DeviceTypeAdapter extends BaseAdapter {
    private final Context context;
    private final List<ImageName> imageNames;
    /**
     * Compared with each entry's device type; a type that has no entry leaves no cell marked.
     */
    private int selectedType;
    private boolean limitedTypes;

    public DeviceTypeAdapter(Context context, List<ImageName> imageNames, int selectedType) {
        this.context = context;
        this.imageNames = imageNames;
        this.selectedType = selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    /**
     * A short list (host-linked and whitelisted devices): cells without a frame.
     */
    public void setLimitedTypes(boolean limitedTypes) {
        this.limitedTypes = limitedTypes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageNames.size();
    }

    @Override
    public Object getItem(int position) {
        return imageNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // For example, an entry of type 5 gives item id 5 at any position.
        return imageNames.get(position).getDeviceType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_device_type, parent, false);
        ImageName imageName = imageNames.get(position);
        ImageView iconView = (ImageView) view.findViewById(R.id.iv_type_icon);
        TextView nameView = (TextView) view.findViewById(R.id.tv_type_name);
        // Filler cell: the icon and text are cleared, because a recycled view would otherwise keep
        // an earlier type's picture and name.
        if (imageName.getDeviceType() == -1) {
            iconView.setImageDrawable(null);
            nameView.setText("");
        } else {
            iconView.setImageResource(imageName.getImageRes());
            nameView.setText(imageName.getNameRes());
        }
        view.setSelected(imageName.getDeviceType() == selectedType);
        // The white rectangle background is set only for the full list; cells in a limited list
        // keep their layout's own background.
        if (!limitedTypes) {
            view.setBackgroundResource(R.drawable.btn_rectangle_white);
        }
        return view;
    }
}
