package com.zenlavex.homemate.device.infrared;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavex.homemate.bo.DeviceIr;

import java.util.ArrayList;
import java.util.List;

/**
 * The learned keys of a custom remote as a grid of named keys. A tap checks the key (or unchecks
 * the checked one) and tells the listener its order and name.
 */
public class SelfRemoteAdapter extends BaseAdapter {

    public interface OnRemoteCheckedListener {
        /**
         * checked: false when the key was unchecked (order and name are then "").
         */
        void onCheckedResult(String order, String name, boolean checked);
    }

    private final Context context;
    private final List<DeviceIr> deviceIrs;
    private String selectedName;
    private OnRemoteCheckedListener listener;

    /**
     * @param columns the grid's columns (the grid lays them out)
     */
    public SelfRemoteAdapter(Context context, List<DeviceIr> deviceIrs, int columns) {
        this.context = context;
        this.deviceIrs = deviceIrs == null ? new ArrayList<DeviceIr>() : deviceIrs;
    }

    public void setOnRemoteCheckedListener(OnRemoteCheckedListener listener) {
        this.listener = listener;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceIrs.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceIrs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        final DeviceIr deviceIr = deviceIrs.get(position);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(deviceIr.getKeyName());
        view.setSelected(deviceIr.getKeyName() != null && deviceIr.getKeyName().equals(selectedName));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !v.isSelected();
                selectedName = checked ? deviceIr.getKeyName() : null;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onCheckedResult(checked ? deviceIr.getCommand() : "", checked ? deviceIr.getKeyName() : "", checked);
                }
            }
        });
        return view;
    }
}
