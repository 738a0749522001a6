/*
 * Shows a custom remote's learned keys and sends the one tapped. onCreate must find gridView
 * because the base class's loadKeys, run from onResume and on deviceIr reloads, sets a new adapter
 * on it. Each reload builds a fresh adapter, so the checked key is cleared then.
 */
package com.zenlavex.homemate.device.infrared;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * A custom remote (type 33): its learned keys; a tap sends the key. The right bar button adds a
 * key (DeviceSetSelfRemoteAddButtonActivity).
 */
public class DeviceSetSelfRemoteActivity extends BaseControlActivityWithKeys {
    private NavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set_self_remote);
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        navigationBar.setRightText(getString(R.string.add));
        gridView = (GridView) findViewById(R.id.gridView);
        // The empty view shows while the device has no stored keys, since the adapter then counts
        // zero.
        gridView.setEmptyView(findViewById(R.id.emptyView));
    }

    @Override
    protected NavigationBar getNavigationBar() {
        return navigationBar;
    }

    @Override
    public void onCheckedResult(String order, String name, boolean checked) {
        // Only a newly checked key sends a command; a second tap on the checked key unchecks it
        // and sends nothing.
        if (checked) {
            onControlStart();
            control.irControl(userName, uid, deviceId, order);
        }
    }

    @Override
    public void onBarRightClick(View view) {
        Intent intent = new Intent();
        // IrPadActivity opens its learn page the same way but passes true.
        intent.setClassName(this, DeviceDisplayUtil.getLearnActivityName(deviceType, false));
        intent.putExtra("device", device);
        startActivity(intent);
    }
}
