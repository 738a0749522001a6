/*
 * Lists devices in a list view with icon, name, an online label and an optional room line. Room
 * names come from a map that RoomFloorHelper builds from the current device list, and rooms
 * missing from that map fall back to the default-room string. Only gateway or mixpad-host uids
 * show an online label. Those devices are greyed out when their stored status says offline. The
 * room line is visible only when the filter is "allRoom".
 */
package com.zenlavex.homemate.device.hub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.util.DeviceDisplayUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ui带房间信息
 */

public class DeviceRoomAdapter extends BaseAdapter {
    /**
     * Held by reference. updateDevices replaces it together with roomFilter and the room-name map,
     * keeping the three consistent.
     */
    private List<Device> devices;
    private Context context;
    /**
     * Only compared against "allRoom". Any other value, including null, hides the room line.
     */
    private String roomFilter;
    private final String defaultRoomName;
    /**
     * Maps a room id to its display name. It is rebuilt whenever the device list changes.
     */
    private  Map<String, String> roomNames = new HashMap<>();

    public DeviceRoomAdapter(Context context, List<Device> devices, String roomFilter) {
        this.devices = devices;
        this.context = context;
        defaultRoomName = context.getString(R.string.floor_default_room);
        this.roomFilter = roomFilter;
        loadRoomNames(devices);
    }

    private void loadRoomNames(List<Device> devices) {
        roomNames = RoomFloorHelper.getRoomDisplayNames(devices);
    }

    /**
     * Falls back to the default-room string only when the id is absent from the map. For example,
     * an id that RoomFloorHelper did not return gives the default-room label. An id that is
     * present always yields the mapped value.
     */
    private String getRoomName(String roomId) {
        String name = defaultRoomName;
        if (roomNames.containsKey(roomId)) {
            name = roomNames.get(roomId);
        }
        return name;
    }

    /**
     * Updates the filter, the list and the room names before notifying, so the rows redrawn by
     * notifyDataSetChanged see all three in a consistent state.
     */
    public void updateDevices(List<Device> devices, String roomFilter) {
        this.roomFilter = roomFilter;
        this.devices = devices;
        loadRoomNames(devices);
        notifyDataSetChanged();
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
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_bind_device_info, null);
            holder.icon = convertView.findViewById(R.id.iv_device_icon);
            holder.nameView = convertView.findViewById(R.id.tv_device_name);
            holder.onlineView = convertView.findViewById(R.id.tv_device_online);
            holder.roomInfoView = convertView.findViewById(R.id.tv_floor_room_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Device device = devices.get(position);
        Drawable drawable = parent.getContext().getResources().getDrawable(DeviceDisplayUtil
                .getDeviceIconRes(device,
                        false));
        holder.icon.setImageDrawable(drawable);

        DeviceStatus deviceStatus = DeviceStatusDao.getInstance().findByDevice(device);
        String onlineStatus = "";
        // With no DeviceStatus the online text stays empty, and the normal colors and tint are
        // applied.
        if (deviceStatus != null) {

            // Type 16 devices are described with the awaken/sleep strings instead of
            // online/offline.
            if (device.getDeviceType() == 16) {
                onlineStatus = deviceStatus.isOnline() ? context.getResources()
                        .getString(R.string.remote_awaken)
                        : context.getResources().getString(R.string.remote_sleep);

            } else {
                onlineStatus = deviceStatus.isOnline() ? context.getResources()
                        .getString(R.string.host_online)
                        : context.getResources().getString(R.string.host_offline);

            }
        }
            // Both branches set all three text colours and the icon tint. Rows are recycled, so a
            // grey row reused for an online device is reset. Grey is chosen only when a status
            // exists, says offline, and the uid is a gateway or mixpad host.
            if (deviceStatus != null && !deviceStatus.isOnline() && (DeviceCapabilities.isGatewayUid(context,device.getUid()) || DeviceCapabilities.isMixpadHostUid(context, device.getUid()))){
                holder.nameView.setTextColor(context.getResources().getColor(R.color.font_white_gray));
                holder.onlineView.setTextColor(context.getResources().getColor(R.color.font_white_gray));

                holder.roomInfoView.setTextColor(context.getResources().getColor(R.color.font_white_gray));
                ThemeManager.getInstance().setTintedIcon(context,holder.icon, DeviceDisplayUtil
                                .getDeviceIconRes(device,
                                        false), "#DBDBDB");
            }else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.font_common_black_4a4a4a));
                holder.onlineView.setTextColor(context.getResources().getColor(R.color.font_common_black_4a4a4a));
                holder.roomInfoView.setTextColor(context.getResources().getColor(R.color.font_common_black_4a4a4a));
                ThemeManager.getInstance().setTintedIcon(context,holder.icon, DeviceDisplayUtil
                        .getDeviceIconRes(device,
                                false), "#6A6A6A");
            }
        if ("allRoom".equals(roomFilter)) {
            holder.roomInfoView.setVisibility(View.VISIBLE);
        } else {
            holder.roomInfoView.setVisibility(View.GONE);
        }
        // Every device that is not a gateway or mixpad host gets an empty online label, even when
        // a DeviceStatus exists.
        String finalOnlineStatus = DeviceCapabilities.isGatewayUid(context, device.getUid()) || DeviceCapabilities.isMixpadHostUid(context, device.getUid())
                ? onlineStatus : "";
        holder .nameView.setText(device.getDeviceName());
        holder .onlineView.setText(finalOnlineStatus);
        holder.roomInfoView.setText(getRoomName(device.getRoomId()));

        // Stores the device under its own tag key beside the holder. This lets code holding the
        // row view get it back, since getItem gives null.
        convertView.setTag(R.id.tag_device, device);
        return convertView;
    }



    class ViewHolder {
        private ImageView icon;
        private TextView nameView;
        private TextView onlineView;
        private TextView roomInfoView;
    }
}
