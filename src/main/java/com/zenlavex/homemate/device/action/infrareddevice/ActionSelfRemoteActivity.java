/*
 * Lists the learned infrared codes of the current device in a grid and records which one the user
 * picks as the action's key. The codes and their adapter are rebuilt from DeviceIrDao on every
 * onResume, and the adapter reports picks back through onCheckedResult, which stores the order and
 * name in the inherited keyOrder and keyName.
 */
package com.zenlavex.homemate.device.action.infrareddevice;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.device.action.BaseActionActivity;
import com.zenlavex.homemate.device.infrared.SelfRemoteAdapter;

import java.util.List;

public class ActionSelfRemoteActivity extends BaseActionActivity implements SelfRemoteAdapter.OnRemoteCheckedListener {

    private static final String TAG = ActionSelfRemoteActivity.class.getSimpleName();
    private GridView gridView;
    private View emptyView;
    private DeviceIrDao irManager;
    private List<DeviceIr> deviceIrs;
    private SelfRemoteAdapter adapter;
    /**
     * gridView是否有选中项
     */
    private boolean hasSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set_self_remote);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume, not once in onCreate, makes the grid reflect the stored codes
        // each time the screen returns; this relies on initViews in onCreate having already set
        // gridView.
        loadDeviceIrs();

    }

    private void loadDeviceIrs() {
        irManager = DeviceIrDao.getInstance();
        deviceIrs = irManager.queryByDevice(deviceId);//获取该设备下的所有的已学习的红外
        adapter = new SelfRemoteAdapter(this, deviceIrs, 4);
        adapter.setOnRemoteCheckedListener(this);
        gridView.setAdapter(adapter);
        // A new adapter is created on each load, so the earlier choice is restored here by
        // matching keyName, not by position or order.
        adapter.setSelectedName(keyName);
        // The GridView shows this view in place of the grid when the queried list has no items.
        gridView.setEmptyView(emptyView);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridView);
        emptyView = findViewById(R.id.emptyView);
    }

    @Override
    public void onCheckedResult(String order, String name, boolean rightButtonVisibility) {
        // A false report clears keyName and keyOrder to empty strings, so no earlier pick survives
        // a deselection.
        hasSelection = rightButtonVisibility;
        if (hasSelection) {
            keyName = name;
            keyOrder = order;
        } else {
            keyName = "";
            keyOrder = "";
        }
    }
}
