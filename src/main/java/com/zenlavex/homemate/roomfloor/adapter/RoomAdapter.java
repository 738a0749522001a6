/*
 * Lists rooms by name and marks the row of the selected room. The Room is stored under
 * R.id.tag_room on both the clickable row and the root view, so the click listener and any code
 * that holds the root can both find it.
 */
package com.zenlavex.homemate.roomfloor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Room;

import java.util.List;

/**
 * The room column of the floor/room chooser: one name per room, the selected one marked; a tap goes
 * to the click listener with the room as the row's tag.
 */
public class RoomAdapter extends BaseAdapter {
    private final Context context;
    private final List<Room> rooms;
    private final View.OnClickListener listener;
    /**
     * Compared with each room's id; null or an unknown id leaves no row marked.
     */
    private String selectedRoomId;

    public RoomAdapter(Context context, List<Room> rooms, String selectedRoomId, View.OnClickListener listener) {
        this.context = context;
        this.rooms = rooms;
        this.selectedRoomId = selectedRoomId;
        this.listener = listener;
    }

    public void setSelectedRoomId(String selectedRoomId) {
        this.selectedRoomId = selectedRoomId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Room getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its layout; the name, mark, tags and listener are all set again
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_room, parent, false);
        }
        Room room = rooms.get(position);
        View row = convertView.findViewById(R.id.roomLinearLayout);
        ((TextView) convertView.findViewById(R.id.roomNameTextView)).setText(room.getRoomName());
        // The mark goes on the inner row layout, the same view that gets the tap.
        row.setSelected(room.getRoomId().equals(selectedRoomId));
        row.setTag(R.id.tag_room, room);
        // The same room is also tagged on the root so code that holds the list item view rather
        // than the row can read it.
        convertView.setTag(R.id.tag_room, room);
        row.setOnClickListener(listener);
        return convertView;
    }
}
