/*
 * Lists the current family's devices as a multiple-choice list and pre-checks those already saved
 * as widget items, matched by device id. Each click rewrites the whole widget table from the
 * checked rows. It then posts a WidgetUpdateEvent so the widget services reload.
 */
package com.zenlavex.homemate.common.appwidget;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.WidgetItem;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.WidgetItemDao;
import com.zenlavex.homemate.model.family.FamilyManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌面小部件设置：勾选要显示在设备小部件上的设备（保存到 widget 表，并通知小部件刷新）
 */
public class WidgetSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView deviceListView;
    private List<Device> devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);
        deviceListView = (ListView) findViewById(R.id.lv_widget_devices);
        deviceListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A null result becomes an empty list, so the loops below and the empty hint work without
        // a null check.
        devices = DeviceDao.getInstance().queryDevicesForFamily(FamilyManager.getCurrentFamilyId());
        if (devices == null) {
            devices = new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        for (Device device : devices) {
            names.add(device.getDeviceName());
        }
        // List positions are the indexes of devices. setItemChecked and onItemClick both depend on
        // the two lists staying in the same order.
        deviceListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        List<String> shownIds = new ArrayList<>();
        for (WidgetItem item : WidgetItemDao.getInstance().getWidgetItems()) {
            shownIds.add(item.getDeviceId());
        }
        // A device starts checked when any saved widget item carries its device id. Saved items
        // for devices not in this family are not shown.
        for (int i = 0; i < devices.size(); i++) {
            deviceListView.setItemChecked(i, shownIds.contains(devices.get(i).getDeviceId()));
        }
        // The empty hint shows only when the family has no devices.
        findViewById(R.id.tv_widget_empty).setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        deviceListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list keeps its own checked state, so by the time this runs the clicked row has
        // already toggled. The saved set is therefore read from all checked positions, not from
        // the clicked one alone.
        SparseBooleanArray checked = deviceListView.getCheckedItemPositions();
        List<WidgetItem> items = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            if (checked.get(i)) {
                Device device = devices.get(i);
                WidgetItem item = new WidgetItem();
                // Widget ids run from 1 in list order over checked rows only. With rows 0 and 3
                // checked, they get ids 1 and 2.
                item.setWidgetId(items.size() + 1);
                item.setWidgetName(device.getDeviceName());
                item.setDeviceId(device.getDeviceId());
                item.setDeviceType(String.valueOf(device.getDeviceType()));
                item.setRoomId(device.getRoomId());
                // A placeholder status. DeviceWidgetManageService.loadItems replaces it with the
                // status-table value when it loads the items.
                item.setStatus("1");
                items.add(item);
            }
        }
        // The saved list replaces the earlier selection after every click, so unchecking a row
        // drops that device from the widget.
        WidgetItemDao.getInstance().saveWidgetItems(items);
        // Type 0 means all widgets, as the event class describes. Every registered widget service
        // reloads on it.
        EventBus.getDefault().post(new WidgetUpdateEvent(0));
    }
}
