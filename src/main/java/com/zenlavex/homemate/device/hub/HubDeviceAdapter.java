/*
 * Binds a list of devices to rows that show an icon, the device name and its room name. Room names
 * come from a map that RoomFloorHelper builds for the whole list, rebuilt whenever the list is
 * replaced; a room id not in the map shows the default-room string. Rows reuse a ViewHolder kept
 * as the view's tag, and each row also carries its Device under tag_device, since getItem returns
 * null and getItemId returns 0.
 */
package com.zenlavex.homemate.device.hub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.SecurityDeviceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HubDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<Device> devices;
    /**
     * Room id to display name; replaced as a whole by updateRoomNames, never edited in place.
     */
    private Map<String, String> roomNameMap = new HashMap<>();
    private final String defaultRoomName;

    public HubDeviceAdapter(Context context, List<Device> devices) {
        this.context = context;
        // Must not be null, since getCount calls size on it directly.
        this.devices = devices;
        defaultRoomName = context.getString(R.string.floor_default_room);
        updateRoomNames(devices);
    }

    private void updateRoomNames(List<Device> deviceList) {
        roomNameMap = RoomFloorHelper.getRoomDisplayNames(deviceList);
    }

    /**
     * A null list is ignored and the previous one stays shown; otherwise the names are rebuilt
     * before the list is swapped and the view notified.
     */
    public void setDevices(List<Device> devices) {
        if (devices != null) {
            updateRoomNames(devices);
            this.devices = devices;
            notifyDataSetChanged();
        }
    }

    private String getRoomName(String roomId) {
        String roomName = defaultRoomName;
        // A room id absent from the map falls back to defaultRoomName.
        if (roomNameMap.containsKey(roomId)) {
            roomName = roomNameMap.get(roomId);
        }
        return roomName;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_hub_list, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_hub_name);
            holder.roomView = (TextView) convertView.findViewById(R.id.tvRoomName);
            holder.iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Device device = devices.get(position);
        Drawable drawable;
        // Devices whose id SecurityDeviceUtil.isCurrentFamilyId accepts get the security icon; all
        // others get the icon DeviceDisplayUtil picks for the device.
        if (SecurityDeviceUtil.isCurrentFamilyId(device.getDeviceId())) {
            drawable = ContextCompat.getDrawable(context, R.drawable.list_security);
        } else {
            drawable = ContextCompat.getDrawable(context, DeviceDisplayUtil.getDeviceIconRes(device, false));
        }
        holder.iconView.setImageDrawable(drawable);
        holder.nameView.setText(device.getDeviceName());
        holder.roomView.setText(getRoomName(device.getRoomId()));
        // Set on every bind, recycled views included, so the tag always matches the device at this
        // position.
        convertView.setTag(R.id.tag_device, device);
        return convertView;
    }

    class ViewHolder {
        private TextView nameView;
        private TextView roomView;
        private ImageView iconView;
    }
}
