/*
 * Lists the devices stored under this hub's uid, except the hub itself, and on a tap opens the
 * page that DeviceDisplayUtil names for the tapped device. The devices and names lists are filled
 * in the same order, so a list position indexes both.
 */
package com.zenlavex.homemate.device.rfhub;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.util.DeviceDisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An RF hub's page (type 67): the devices it drives; a tap opens the device's own page.
 */
public class RfHubControlActivity extends BaseControlActivity implements AdapterView.OnItemClickListener {
    /**
     * Parallel to the adapter's names; onItemClick uses the position to find the tapped device.
     */
    private final List<Device> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rf_hub_control);
        List<String> names = new ArrayList<>();
        // Devices come from the local table in the DAO's sorted order; the hub's own record shares
        // the uid.
        for (Device sub : DeviceDao.getInstance().queryDevicesByUidSorted(uid)) {
            // The entry whose deviceId is this page's own is the hub and is skipped; for example,
            // three rows under the uid show as two.
            if (!sub.getDeviceId().equals(deviceId)) {
                devices.add(sub);
                names.add(sub.getDeviceName());
            }
        }
        ListView deviceListView = (ListView) findViewById(R.id.lv_device);
        deviceListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // A hub with no driven devices shows tv_empty instead of a blank list.
        deviceListView.setEmptyView(findViewById(R.id.tv_empty));
        deviceListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The target activity is chosen by class name for each device, so each device opens the
        // page of its own kind.
        intent.setClassName(this, DeviceDisplayUtil.getSettingActivityName(devices.get(position)));
        intent.putExtra("device", devices.get(position));
        startActivity(intent);
    }
}
