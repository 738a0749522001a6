/*
 * Shows a list of devices and leaves the choosing to the caller: rows draw ticks from
 * selectedDevices and pass clicks on to OnDeviceClickListener. Devices are matched by device id
 * across the lists, so two copies of one device count as the same. refresh swaps in new lists and
 * redraws. The selected list is kept by reference, so when single select clears it, the caller's
 * list is cleared too. Locked devices are drawn disabled and take no clicks.
 */
package com.zenlavex.homemate.device.bind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 设备选择列表：每个设备一行（名称与勾选框），已选设备打勾；点击交给 OnDeviceClickListener。
 * 单选时点击另一个设备会取消原来的勾选（由调用方维护已选列表）。
 */
public class DeviceSelectAdapter extends BaseAdapter {

    public interface OnDeviceClickListener {
        void onDeviceClick(View view, Device device);

        void onSubDeviceClick(View view, Device subDevice);
    }

    private final Context context;
    private final OnDeviceClickListener listener;
    private List<Device> devices = new ArrayList<>();
    private List<Device> selectedDevices = new ArrayList<>();
    private List<Device> lockedDevices;
    /**
     * Multiple selection is the default; false makes a tap on an unselected device clear the
     * others first.
     */
    private boolean multiSelect = true;

    /**
     * @param lockedDevices  shown but not selectable (may be null)
     * @param roomId         the room the list shows ("" or "allRoom" for all)
     * @param groupedDevices sub-devices by parent device id (not shown separately here)
     * @param type           the caller's list type
     */
    public DeviceSelectAdapter(Context context, List<Device> devices, List<Device> selectedDevices,
                               List<Device> lockedDevices, String roomId,
                               LinkedHashMap<String, List<Device>> groupedDevices,
                               OnDeviceClickListener listener, int type) {
        this.context = context;
        this.listener = listener;
        refresh(true, devices, selectedDevices, lockedDevices, roomId, groupedDevices);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void refresh(boolean reload, List<Device> devices, List<Device> selectedDevices, List<Device> lockedDevices,
                        String roomId, LinkedHashMap<String, List<Device>> groupedDevices) {
        // Null lists become empty; lockedDevices may stay null, which getView treats as nothing
        // locked.
        this.devices = devices == null ? new ArrayList<Device>() : devices;
        this.selectedDevices = selectedDevices == null ? new ArrayList<Device>() : selectedDevices;
        this.lockedDevices = lockedDevices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Device getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_device_select, parent, false);
        final Device device = devices.get(position);
        ((TextView) view.findViewById(R.id.tvDeviceName)).setText(device.getDeviceName());
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbDevice);
        // Set on every draw, since a recycled row keeps the previous device's tick.
        checkBox.setChecked(contains(selectedDevices, device));
        boolean locked = lockedDevices != null && contains(lockedDevices, device);
        view.setEnabled(!locked);
        // A null listener removes any listener left on a recycled row, so a locked device takes no
        // taps.
        view.setOnClickListener(locked ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: single select, A ticked, then a tap on B clears the list before the
                // listener runs, and the listener can then add B. A tap on A itself leaves the
                // list as it is for the listener to handle.
                if (!multiSelect && !contains(selectedDevices, device)) {
                    selectedDevices.clear();
                }
                listener.onDeviceClick(view, device);
            }
        });
        return view;
    }

    /**
     * A linear scan comparing device ids; the first match returns.
     */
    private static boolean contains(List<Device> list, Device device) {
        for (Device d : list) {
            if (d.getDeviceId().equals(device.getDeviceId())) {
                return true;
            }
        }
        return false;
    }
}
