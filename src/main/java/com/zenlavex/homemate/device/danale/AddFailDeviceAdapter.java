/*
 * Feeds a list view with devices that could not be added, one row per DeviceAddState showing its
 * device ID, a status line and an add button. The list comes in through the constructor or
 * updateDevices, and setDevices swaps a null list for an empty one so getCount and getView never
 * see null. getView reuses recycled rows through AddFailViewHolder and picks the status text from
 * the add type. Only NO_ADDED rows show the button, and its click hands the device ID to
 * DeviceAddListener.
 */
package com.zenlavex.homemate.device.danale;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.danale.video.sdk.platform.constant.AddType;
import com.danale.video.sdk.platform.entity.DeviceAddState;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.LineView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加失败设备列表的适配器
 */
public class AddFailDeviceAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; changes made to it elsewhere reach the screen only after
     * notifyDataSetChanged, which updateDevices calls.
     */
    private List<DeviceAddState> devices;
    private DeviceAddListener listener;

    public AddFailDeviceAdapter(Context context, List<DeviceAddState> devices,DeviceAddListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setDevices(devices);
        this.listener = listener;
    }

    /**
     * Receives the ID of the device whose add button was tapped; the adapter itself adds nothing.
     */
    public static interface DeviceAddListener{

        void onAddClick(String deviceId);
    }

    public void setDevices(List<DeviceAddState> devices) {
        if (devices == null) {
            this.devices = new ArrayList<DeviceAddState>();
        } else {
            this.devices = devices;
        }
    }

    public void updateDevices(List<DeviceAddState> devices) {
        setDevices(devices);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the ID, so an ID follows the position rather than the device
        // after an update.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddFailViewHolder viewHolder;
        // A new row is inflated and its child views are cached in the tag once, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new AddFailViewHolder();
            convertView = inflater.inflate(R.layout.add_fail_device_list_item, null);
            viewHolder.addButton = (TextView) convertView.findViewById(R.id.tv_add);
            viewHolder.deviceIdView = (TextView) convertView.findViewById(R.id.tv_deviceid);
            viewHolder.addStateView = (TextView) convertView.findViewById(R.id.tv_add_state);
            viewHolder.dividerLine = (LineView) convertView.findViewById(R.id.divideLine);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddFailViewHolder) convertView.getTag();
        }

        final DeviceAddState deviceAddState = devices.get(position);
        viewHolder.deviceIdView.setText(deviceAddState.getDeviceId());
        // ADDED_BY_ME and ADDED_BY_OTHER hide the button because the device already has an owner;
        // the second also fills the owner name into the status string through
        // StringUtil.formatName.
        if (deviceAddState.getAddType() == AddType.ADDED_BY_ME) {
            viewHolder.addButton.setVisibility(View.GONE);
            viewHolder.addStateView.setText(R.string.device_add_by_yourself);
        } else if (deviceAddState.getAddType() == AddType.ADDED_BY_OTHER) {
            viewHolder.addButton.setVisibility(View.GONE);
            String name = deviceAddState.getOwnerName();
            viewHolder.addStateView.setText(context.getString(R.string.device_had_add_by_other, StringUtil.formatName(name)));
        }else if(deviceAddState.getAddType() == AddType.NO_ADDED){
            viewHolder.addButton.setVisibility(View.VISIBLE);
            viewHolder.addStateView.setText(R.string.had_not_add);
        }

        // Only the last row hides its divider; the else branch turns it back on because a recycled
        // view may have been the last row before.
        if (position == devices.size() - 1)
            viewHolder.dividerLine.setVisibility(View.GONE);
        else {
            viewHolder.dividerLine.setVisibility(View.VISIBLE);

        }

        // A new listener is set on each bind so that a recycled button reports the device of its
        // current row, captured in the final deviceAddState.
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddClick(deviceAddState.getDeviceId());
            }
        });
        return convertView;
    }


    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are skipped because the base observable rejects null when unregistering.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    class AddFailViewHolder {
        TextView addButton;
        TextView deviceIdView;
        TextView addStateView;
        LineView dividerLine;
    }
}
