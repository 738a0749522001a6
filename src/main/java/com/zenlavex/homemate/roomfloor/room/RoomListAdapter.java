/*
 * Shows rooms as a tappable checklist and keeps the set of rooms the user has ticked. Each row's
 * checkbox is redrawn from selectedRooms on every bind. Each tap toggles the room's membership and
 * recolours the navigation bar's right text: theme colour while anything is selected, gray
 * otherwise. copySelectedRooms hands the selection out as new Room objects, and clearSelected
 * empties the selection and resets the bar.
 */
package com.zenlavex.homemate.roomfloor.room;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends BaseAdapter {

    private List<Room> rooms;
    /**
     * Membership is tested with List.contains, so matching follows Room.equals; the order is the
     * order of taps.
     */
    private List<Room> selectedRooms = new ArrayList<Room>();
    private NavigationBar navigationBar;
    private int grayColor;
    private int selectedTextColor;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    public RoomListAdapter(Context context, List<Room> rooms, NavigationBar navigationBar) {
        this.rooms = rooms;
        this.navigationBar = navigationBar;
        // Colours and drawables are resolved once here; the checked drawable is tinted with the
        // current theme so it matches selectedTextColor.
        grayColor = context.getResources().getColor(com.zenlavex.anxinzhineng.R.color.gray_shallow);
        selectedTextColor = ThemeManager.getInstance().getThemeColor();
        uncheckedDrawable = context.getResources().getDrawable(com.zenlavex.anxinzhineng.R.drawable.checkitemuncheck);
        checkedDrawable = ThemeManager.getInstance().tint(context.getResources().getDrawable(com.zenlavex.anxinzhineng.R.drawable.checkitemcheck));
    }

    public List<Room> copySelectedRooms() {
        // Each copy carries only the room name and type; ids and all other fields are not copied,
        // so the result holds new rooms rather than the selected objects.
        List<Room> copies = new ArrayList<Room>();
        for (Room room : selectedRooms) {
            Room copy = new Room();
            copy.setRoomName(room.getRoomName());
            copy.setRoomType(room.getRoomType());
            copies.add(copy);
        }
        return copies;
    }

    public void clearSelected() {
        if (selectedRooms != null) {
            selectedRooms.clear();
        }
        // Gray matches the now empty selection, and notifyDataSetChanged redraws every visible
        // checkbox as unchecked.
        navigationBar.setRightTextColor(grayColor);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms != null ? rooms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RoomViewHolder roomViewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), com.zenlavex.anxinzhineng.R.layout.item_room,null);
            roomViewHolder = new RoomViewHolder();
            roomViewHolder.rootLayout = (RelativeLayout) convertView.findViewById(com.zenlavex.anxinzhineng.R.id.rootLayout);
            roomViewHolder.roomNameView = (TextView) convertView.findViewById(com.zenlavex.anxinzhineng.R.id.room_name_tv);
            roomViewHolder.checkBox = (ImageView) convertView.findViewById(com.zenlavex.anxinzhineng.R.id.checkbox);
            convertView.setTag(roomViewHolder);
        } else {
            roomViewHolder = (RoomViewHolder) convertView.getTag();
        }

        final Room room = rooms.get(position);
        if (room != null) {
            roomViewHolder.roomNameView.setText(room.getRoomName());
            // Recycled rows may still show a previous room's state, so the checkbox is always
            // reset from selectedRooms.
            roomViewHolder.checkBox.setImageDrawable(selectedRooms.contains(room) ? checkedDrawable : uncheckedDrawable);
        }
        // A new listener is attached on every bind so it captures this position's room and holder,
        // not those from the row's earlier use.
        roomViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (room != null) {
                    // Example: tapping the only ticked room removes it, the size drops to 0 and
                    // the bar text turns gray.
                    if (selectedRooms.contains(room)) {
                        selectedRooms.remove(room);
                        roomViewHolder.checkBox.setImageDrawable(uncheckedDrawable);
                    } else {
                        selectedRooms.add(room);
                        roomViewHolder.checkBox.setImageDrawable(checkedDrawable);
                    }
                    // Recolored on each toggle. clearSelected resets the bar to gray.
                    navigationBar.setRightTextColor(selectedRooms.size() > 0 ? selectedTextColor : grayColor);
                }
            }
        });

        return convertView;
    }

    class RoomViewHolder {
        RelativeLayout rootLayout;
        TextView roomNameView;
        ImageView checkBox;
    }
}
