/*
 * Lists floors as rows of names and marks the one whose id equals the selected id. Each name view
 * carries its Floor under R.id.tag_floor, so one shared click listener can tell which floor was
 * tapped. Changing the selection redraws every row.
 */
package com.zenlavex.homemate.roomfloor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Floor;

import java.util.List;

/**
 * The floor column of the floor/room chooser: one name per floor, the selected one marked; a tap
 * goes to the click listener with the floor as the row's tag.
 */
public class FloorAdapter extends BaseAdapter {
    private final Context context;
    private final List<Floor> floors;
    private final View.OnClickListener listener;
    /**
     * Compared with each floor's id; null or an unknown id leaves no row marked.
     */
    private String selectedFloorId;

    public FloorAdapter(Context context, List<Floor> floors, String selectedFloorId, View.OnClickListener listener) {
        this.context = context;
        this.floors = floors;
        this.selectedFloorId = selectedFloorId;
        this.listener = listener;
    }

    public void setSelectedFloorId(String selectedFloorId) {
        this.selectedFloorId = selectedFloorId;
        // Redraws all rows so the old mark goes and the new one shows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return floors.size();
    }

    @Override
    public Floor getItem(int position) {
        return floors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field below is set again, so no state from its old
        // floor remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_floor, parent, false);
        }
        Floor floor = floors.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.floorNameTextView);
        nameView.setText(floor.getFloorName());
        // Calls equals on the floor's id, so each floor needs a non-null id.
        nameView.setSelected(floor.getFloorId().equals(selectedFloorId));
        // The listener gets the name view, not the row, and reads the floor back with
        // getTag(R.id.tag_floor).
        nameView.setTag(R.id.tag_floor, floor);
        nameView.setOnClickListener(listener);
        return convertView;
    }
}
