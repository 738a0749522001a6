package com.zenlavex.homemate.device.infrared;

import android.widget.GridView;

import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.event.ViewEvent;

/**
 * A page showing the learned keys of a custom remote in its grid, reloaded on resume and when the
 * deviceIr table changes; taps go to the subclass (SelfRemoteAdapter.OnRemoteCheckedListener).
 */
public abstract class BaseControlActivityWithKeys extends BaseControlActivity implements SelfRemoteAdapter.OnRemoteCheckedListener {
    protected GridView gridView;

    @Override
    protected void onResume() {
        super.onResume();
        loadKeys();
    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        if (isLoadedTables(event, "deviceIr")) {
            loadKeys();
        }
    }

    protected void loadKeys() {
        SelfRemoteAdapter adapter = new SelfRemoteAdapter(this, DeviceIrDao.getInstance().queryByDevice(deviceId), 4);
        adapter.setOnRemoteCheckedListener(this);
        gridView.setAdapter(adapter);
    }
}
