/*
 * Lists security mode items with icon and name, and marks the one whose security order equals the
 * selected item's. The selection is passed at construction and can be replaced through
 * setSelectedItem. Matching is by order value, so a different object with the same order is still
 * marked.
 */
package com.zenlavex.homemate.smartscene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.SecurityModelItem;

import java.util.ArrayList;
import java.util.List;

public class SecurityActionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private SecurityModelItem selectedItem;
    private List<SecurityModelItem> items = new ArrayList<>();

    public SecurityActionAdapter(Context context, List<SecurityModelItem> items, SecurityModelItem selectedItem) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectedItem = selectedItem;
    }

    /**
     * Does not refresh the list, so notifyDataSetChanged must follow for the mark to move.
     */
    public void setSelectedItem(SecurityModelItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        // The list given to the constructor is used directly: it must not be null, and changes to
        // it show after notifyDataSetChanged.
        return items.size();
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
        SecurityActionHolder holder;
        if (convertView == null) {
            holder = new SecurityActionHolder();
            convertView = inflater.inflate(R.layout.security_action_list_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_scene_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_scene_name);
            holder.selectMarkView = (ImageView) convertView.findViewById(R.id.img_select_scene);
            convertView.setTag(holder);
        } else {
            holder = (SecurityActionHolder) convertView.getTag();
        }
        SecurityModelItem securityModelItem = items.get(position);
        holder.iconView.setImageResource(securityModelItem.getSecurityModelIconRes());
        holder.nameView.setText(securityModelItem.getSecurityName());
        // A null selection leaves every mark hidden. Both branches set visibility because a
        // recycled row may still show the mark from another item.
        if (selectedItem != null && selectedItem.getSecurityOrder().equals(securityModelItem.getSecurityOrder())) {
            holder.selectMarkView.setVisibility(View.VISIBLE);
        } else {
            holder.selectMarkView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class SecurityActionHolder {
        ImageView iconView;
        TextView nameView;
        ImageView selectMarkView;
    }
}
