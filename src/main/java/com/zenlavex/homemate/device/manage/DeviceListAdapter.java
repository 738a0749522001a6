/*
 * Shows a list of devices in item_hub_list rows, each with an icon, the device name and the floor
 * and room name. The icon is the fixed security icon for devices that
 * SecurityDeviceUtil.isCurrentFamilyId accepts, and the DeviceDisplayUtil icon otherwise. Room
 * names are looked up for the family that was current when the adapter was built.
 */
package com.zenlavex.homemate.device.manage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;

import java.util.List;

/**
 * 设备列表适配器
 */
public class DeviceListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The list is kept as passed in, not copied. getCount treats a null list as empty.
     */
    private List<Device> devices;
    private Context context;
    /**
     * Captured once at construction, so a later family switch does not change the room names
     * shown.
     */
    private String familyId;

    public DeviceListAdapter(Context context,List<Device> devices) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.devices = devices;
        familyId = FamilyManager.getCurrentFamilyId();
    }


    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder viewHolder;
        // Holder pattern: findViewById runs only for newly inflated rows. Every reused view
        // carries a DeviceViewHolder, because there is only one view type.
        if (convertView == null) {
            viewHolder = new DeviceViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_hub_list, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_hub_name);
            viewHolder.room = (TextView) convertView.findViewById(R.id.tvRoomName);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }

        Device device = devices.get(position);

        Drawable drawable = null;

        if (SecurityDeviceUtil.isCurrentFamilyId(device.getDeviceId())) {
            drawable = ContextCompat.getDrawable(context, R.drawable.list_security);
        } else {
            drawable = ContextCompat.getDrawable(context, DeviceDisplayUtil.getDeviceIconRes(device, false, new boolean[0]));
        }
        viewHolder.icon.setImageDrawable(drawable);


        viewHolder.name.setText(device.getDeviceName());
        // Unlike DeviceDiagnosisAdapter, here tvRoomName shows the floor and room name, and the
        // name view shows only the device name.
        String name = RoomFloorHelper.getFloorAndRoomName(device.getRoomId(), familyId);
        viewHolder.room.setText(name);
        return convertView;
    }

    /**
     * Caches the row's child views so a reused row skips the lookups.
     */
    private static class DeviceViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView room;
        public ImageView arrow;
    }
}
