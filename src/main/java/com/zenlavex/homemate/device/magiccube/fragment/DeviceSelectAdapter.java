/*
 * Lists Device objects as rows, each with a name and a checkbox. Checked state lives in the static
 * checkedStates map, keyed by row position. Every instance and any outside code share that one
 * map. Building an adapter or calling initCheckStates replaces the map with all false. getView
 * reads the map to set each checkbox and tags both the checkbox and the row with the device under
 * R.id.tag_device, so click handlers can map a view back to its Device.
 */
package com.zenlavex.homemate.device.magiccube.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.skin.theme.ThemeManager;

import java.util.HashMap;
import java.util.List;

/**
 * 布局类型：item_select_allone_tv
 */
public class DeviceSelectAdapter extends BaseAdapter {

    private static final String TAG = DeviceSelectAdapter.class.getSimpleName();
    private List<Device> devices;
    private LayoutInflater inflater;
    /**
     * Keys are row positions, not device identities. After the device list changes size, call
     * initCheckStates so every position has an entry; otherwise get(position) returns null and
     * unboxing it in getView throws a NullPointerException.
     */
    public static HashMap<Integer, Boolean> checkedStates;

    public DeviceSelectAdapter(Context context, List<Device> devices) {
        this.devices = devices;
        inflater = LayoutInflater.from(context);
        initCheckStates();
    }

    /**
     * Builds a new map instead of clearing the old one, so a reference to the previous map stops
     * reflecting adapter state. Requires devices to be non-null.
     */
    public void initCheckStates() {
        checkedStates = new HashMap<>();
        for (int i = 0; i < devices.size(); i++) {
            checkedStates.put(i, false);
        }
    }


    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not reached.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return devices != null && position < devices.size() ? devices.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceHolder holder = null;
        // The row is inflated and its child views looked up only once; recycled rows reuse the
        // holder stored as the view's plain tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_allone_tv, parent, false);
            holder = new DeviceHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.deviceName_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbDevice);
            convertView.setTag(holder);
        } else {
            holder = (DeviceHolder) convertView.getTag();
        }
        // The background and checkbox drawable are reapplied on every bind, so recycled rows pick
        // up the current theme.
        convertView.setBackgroundResource(R.drawable.item_selector);
        Device device = devices.get(position);
        holder.checkBox.setButtonDrawable(ThemeManager.getInstance().getCheckBoxDrawable(ViHomeProApp.getGlobalContext()));
        // Re-setting the checked state on each bind keeps a recycled row from showing the previous
        // row's check.
        holder.checkBox.setChecked(checkedStates.get(position));
        holder.checkBox.setTag(R.id.tag_device, device);
        holder.nameView.setText(device.getDeviceName());
        convertView.setTag(R.id.tag_device, device);
        return convertView;
    }

    /**
     * super.unregisterDataSetObserver throws an IllegalArgumentException for a null observer
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    class DeviceHolder {
        private CheckBox checkBox;
        private TextView nameView;
    }
}
