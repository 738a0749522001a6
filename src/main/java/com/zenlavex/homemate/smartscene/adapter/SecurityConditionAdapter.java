/*
 * Lists devices as checkable security conditions. Each row shows a formatted name, an icon, the
 * floor and room, and a check box ticked when the device is in the selected list. Both lists are
 * the caller's own objects. updateDevices swaps both and refreshes, while setSelectedDevices only
 * replaces the selection reference.
 */
package com.zenlavex.homemate.smartscene.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.util.LinkageUtils;

import java.util.List;

public class SecurityConditionAdapter extends BaseAdapter {

    private Resources resources;
    private List<Device> devices;
    private List<Device> selectedDevices;

    public SecurityConditionAdapter(Context context, List<Device> devices, List<Device> selectedDevices) {
        this.devices = devices;
        this.selectedDevices = selectedDevices;
        resources = context.getResources();
    }

    /**
     * Does not refresh; call notifyDataSetChanged or use updateDevices so the check boxes follow.
     */
    public void setSelectedDevices(List<Device> selectedDevices) {
        this.selectedDevices = selectedDevices;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null; otherwise the position must be in range.
        return devices == null ? null : devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SecurityConditionHolder holder;
        if (convertView == null) {
            holder = new SecurityConditionHolder();
            convertView = View.inflate(parent.getContext(), R.layout.intelligent_securitycondtion_list_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.securityImageView);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvSecurityCondtion);
            holder.locationView = (TextView) convertView.findViewById(R.id.tvSecurityLocation);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.securityCheck);
            convertView.setTag(holder);
        } else {
            holder = (SecurityConditionHolder) convertView.getTag();
        }

        Device device = devices.get(position);

        // The text resource from LinkageUtils is a format string, and String.format puts the
        // device name into it.
        int txtId = LinkageUtils.getDeviceText(device);
        String deviceName = device.getDeviceName();
        holder.nameView.setText(String.format(resources.getString(txtId), deviceName));
        int deviceIcon = LinkageUtils.getDeviceIcon(device);
        holder.iconView.setImageResource(deviceIcon);


        String roomId = device.getRoomId();

        // The family id is read on every bind, so rows follow whichever family is current.
        String floorAndRoomName = RoomFloorHelper.getFloorAndRoomName(roomId, FamilyManager.getCurrentFamilyId());
        holder.locationView.setText(floorAndRoomName);

        // Membership uses List.contains and so Device's equals. Setting false in the else branch
        // clears a tick left on a recycled row.
        if (selectedDevices != null && selectedDevices.contains(device)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    public void updateDevices(List<Device> devices, List<Device> selectedDevices) {
        // The selection is set before the device list and notifyDataSetChanged comes last, so the
        // single redraw sees both new lists.
        setSelectedDevices(selectedDevices);
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is skipped instead of reaching the base observable, which rejects null.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    class SecurityConditionHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView locationView;
        private CheckBox checkBox;
    }
}
