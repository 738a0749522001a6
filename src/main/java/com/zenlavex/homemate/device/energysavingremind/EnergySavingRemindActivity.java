/*
 * Lists the family's devices of a main type whose status is on, and turns them off one at a time
 * or all at once. loadDevices rebuilds the device list and a matching name list from the local
 * device and status tables. It runs on every resume and whenever the device or status tables are
 * reloaded. The position of a tap indexes the same device list. Control results only surface
 * errors; the list changes once the new status reaches the tables and a refresh follows.
 */
package com.zenlavex.homemate.device.energysavingremind;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The energy-saving reminder: the family's devices that are still on (value1 0). A tap turns one
 * off, the right bar button all of them; the list follows their property reports.
 */
public class EnergySavingRemindActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Kept in the same order as the adapter's names, so a list position picks the matching device;
     * it is rebuilt on each load.
     */
    private final List<Device> onDevices = new ArrayList<>();
    private ListView deviceListView;
    private DeviceControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy_saving_remind);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setRightText(getString(R.string.all_off));
        deviceListView = (ListView) findViewById(R.id.lv_device);
        deviceListView.setEmptyView(findViewById(R.id.tv_empty));
        deviceListView.setOnItemClickListener(this);
        // Result 0 shows nothing; any other code is shown as an error toast.
        control = new DeviceControl(mAppContext) {
            @Override
            public void onControlDeviceResult(String uid, String deviceId, int result) {
                if (result != 0) {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
        // setForAllDevice(true) applies to every off command sent from this page.
        control.setForAllDevice(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDevices();
    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        // Reloads only when the refreshed tables include device or deviceStatus.
        if (isLoadedTables(event, "device", "deviceStatus")) {
            loadDevices();
        }
    }

    private void loadDevices() {
        // The main types come as one comma-separated string and are compared as strings with the
        // device type. Example: "1,2,3" splits into "1", "2" and "3", so a device of type 2
        // passes.
        List<String> mainTypes = Arrays.asList(DeviceTypeUtil.getMainDeviceTypes().split(","));
        onDevices.clear();
        List<String> names = new ArrayList<>();
        for (Device device : DeviceDisplayUtil.getHomeDevices(familyId)) {
            // Devices with no stored status are left out.
            DeviceStatus status = DeviceStatusDao.getInstance().getStatusByDevice(device);
            if (status != null && status.getValue1() == 0 && mainTypes.contains(String.valueOf(device.getDeviceType()))) {
                onDevices.add(device);
                names.add(device.getDeviceName());
            }
        }
        // A new adapter is set on each load, and the empty view shows when no device is on.
        deviceListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Device device = onDevices.get(position);
        // Only sends off; the row stays until a status refresh reloads the list.
        control.off(device.getUid(), device.getDeviceId());
    }

    @Override
    public void onBarRightClick(View v) {
        // Sends one off command per listed device, in list order, and each result goes to the same
        // callback.
        for (Device device : onDevices) {
            control.off(device.getUid(), device.getDeviceId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Result handling is stopped after the base class has torn down.
        control.stopProcessResult();
    }
}
