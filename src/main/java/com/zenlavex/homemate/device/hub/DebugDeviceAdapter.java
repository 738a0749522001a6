/*
 * Lists devices in a list view for diagnosing display problems. Each row shows the device icon,
 * its name, its online state and its room name with the device id. When the status or room lookup
 * fails, the row shows fallback text instead of leaving the field blank. Status and room are read
 * from their DAOs every time a row is bound, so each row reflects the database at that moment.
 */
package com.zenlavex.homemate.device.hub;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.ObjectUtils;

import java.util.List;

/**
 *  失败原因。deviceStatus没有数据
 *  room为空
 *
 */

public class DebugDeviceAdapter extends BaseAdapter {
    /**
     * Held by reference rather than copied. getCount reads its size on every call, so changes the
     * caller makes to this list appear after a refresh.
     */
    private List<Device> devices;
    public DebugDeviceAdapter(List<Device>devices) {
        this.devices = devices;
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
        // Inflates the row and looks up its four child views only when no recycled view is given.
        // A recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_debug_device_info, null);
            holder.icon = convertView.findViewById(R.id.iv_device_icon);
            holder.nameView = convertView.findViewById(R.id.tv_device_name);
            holder.onlineView = convertView.findViewById(R.id.tv_device_online);
            holder.roomInfoView = convertView.findViewById(R.id.tv_floor_room_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Device device = devices.get(position);
        Drawable drawable = parent.getContext().getResources().getDrawable(DeviceDisplayUtil
                .getDeviceIconRes(device,
                        false));
        holder.icon.setImageDrawable(drawable);

        DeviceStatus deviceStatus = DeviceStatusDao.getInstance().findByDevice(device);
        // Has three outcomes: "online" or "offline" when a DeviceStatus exists, otherwise a marker
        // text saying the status could not be found.
        String onlineStatus = "";
        if (deviceStatus != null) {
            onlineStatus = deviceStatus.isOnline() ? "online" : "offline";
        }else {
            onlineStatus = "获取不到deviceStatus";//这是原因一
        }

        String finalOnlineStatus = onlineStatus;
        holder .nameView.setText(device.getDeviceName());
        holder .onlineView.setText(finalOnlineStatus);
        // Resolves the room text in order: the stored room's name first, then the default-room
        // label when ObjectUtils.isDefaultRoom accepts the room id for the current family, and
        // otherwise a "room not found" marker.
        Room room = RoomDao.getInstance().getRoom(device.getRoomId());
        String roomInfo = "";
        if (room != null) {
            roomInfo = room.getRoomName();
        }else if (ObjectUtils.isDefaultRoom(device.getRoomId(), FamilyManager.getCurrentFamilyId())){
            roomInfo = "默认房间";
        } else {
            roomInfo = "找不到房间";//这是原因二
        }
        // The room text and device id are joined by a bar. For example, room "Kitchen" and device
        // id "d1" give "Kitchen|d1".
        holder.roomInfoView.setText(roomInfo + "|" + device.getDeviceId());

        // Stores the device under its own tag key, separate from the holder tag. This lets code
        // holding the row view get back the device, since getItem gives null.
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
