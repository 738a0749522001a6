/*
 * Shows the freshly added devices in a RecyclerView, one row each with icon, name and a settings
 * label. The caller's click listener is attached to every row's settings label. The bound device
 * and its position are stored as view tags so that the one shared listener can tell which row was
 * tapped. setDevices swaps the list and rebinds every row.
 */
package com.zenlavex.homemate.device.manage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

public class DeviceAddSuccessAdapter extends RecyclerView.Adapter{
    private LayoutInflater layoutInflater;
    private List<Device> devices;
    private View.OnClickListener itemClickListener;

    public DeviceAddSuccessAdapter(Context context, List<Device> devices, View.OnClickListener itemClickListener) {
        this.devices = devices;
        layoutInflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_add_device_success,parent,false);
        return new DeviceAddSuccessViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceAddSuccessViewHolder viewHolder = (DeviceAddSuccessViewHolder) holder;
        // Binding only happens for positions below getItemCount, which is 0 for a null list.
        Device device= this.devices.get(position);
        int deviceType = device.getDeviceType();
        Drawable drawable = DeviceDisplayUtil.getDeviceDrawable(device, true);
        String deviceName = device.getDeviceName();
        // When the device has no name, the row shows the name of its device type.
        if (StringUtil.isEmpty(deviceName)) {
            viewHolder.nameView.setText(DeviceDisplayUtil.getDeviceTypeNameRes(deviceType));
        } else {
            viewHolder.nameView.setText(deviceName);
        }
        viewHolder.settingView.setVisibility(View.VISIBLE);
        viewHolder.iconView.setImageDrawable(drawable);
        // The listener is shared by all rows, so these tags are how it finds the tapped device and
        // its position.
        viewHolder.settingView.setTag(R.id.tag_device,device);
        viewHolder.settingView.setTag(R.id.tag_position,position);
        // The whole row carries only the device tag; this adapter sets no click listener on it.
        viewHolder.itemView.setTag(R.id.tag_device,device);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    class DeviceAddSuccessViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameView;
        TextView settingView;

        public DeviceAddSuccessViewHolder(View view){
            super(view);
            iconView = (ImageView) view.findViewById(R.id.icon_iv);
            nameView = (TextView) view.findViewById(R.id.deviceTypeName_tv);
            settingView = (TextView) view.findViewById(R.id.set_tv);
            // Attached once when the holder is created, using the listener passed to the adapter's
            // constructor.
            settingView.setOnClickListener(itemClickListener);
        }
    }
}
