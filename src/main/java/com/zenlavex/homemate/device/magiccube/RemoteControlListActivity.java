/*
 * Lists the remotes grouped under the current device and opens the control page of the one tapped.
 * onCreate wires the list once. onResume reloads the remotes from DeviceDao and rebuilds an
 * adapter of their names in the same order, so a click position indexes remotes directly.
 */
package com.zenlavex.homemate.device.magiccube;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.util.ActivityStateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The remotes added under an IR blaster; a tap opens the remote's page.
 */
public class RemoteControlListActivity extends BaseControlActivity implements AdapterView.OnItemClickListener {
    private ListView remoteListView;
    private List<Device> remotes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control_list);
        isShouldFinish = true;
        remoteListView = (ListView) findViewById(R.id.remoteListView);
        remoteListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The remotes are reloaded on each resume, so remotes added or removed on another page
        // show on return; device comes from the base activity.
        remotes = DeviceDao.getInstance().queryGroupedDevices(device);
        List<String> names = new ArrayList<>();
        for (Device remote : remotes) {
            names.add(remote.getDeviceName());
        }
        remoteListView.setAdapter(new ArrayAdapter<>(this, R.layout.item_remote_control, R.id.remoteName, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is valid for remotes because names was built from that same list in the same
        // order.
        ActivityStateUtil.openDeviceActivity(this, remotes.get(position));
    }
}
