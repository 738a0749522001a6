/*
 * Shows the devices of one room, or a device list handed in by the caller, and closes itself once
 * that list is empty. The int extra "uset_type" picks the source. A value of 0 reads a Room extra
 * so the presenter queries the database, and any other value reads a serialized device list. The
 * presenter owns the list and calls back setupAdapter during loadDevices and refreshList after
 * each refresh. This screen asks for refreshes on resume, on restart and when the device table
 * changes.
 */
package com.zenlavex.homemate.device.home.otherdevice;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.List;

/**
 * 其它设备界面
 * Other device activity.
 */
public class OtherDeviceActivity extends BaseActivity implements OtherDeviceContract.DeviceListView {
    private ListView listView;
    private OtherDevicePresenter presenter;
    private OtherDeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_device);
        initPresenter();
    }

    /**
     * 初始化控制器
     * Init presenter.
     */
    private void initPresenter() {
        listView = (ListView) findViewById(R.id.otherDevicesListView);
        Intent intent = getIntent();
        // A missing extra defaults to 0, which takes the room path.
        int type = intent.getIntExtra("uset_type", 0);
        if (type == 0) {
            Room room = (Room) intent.getSerializableExtra("room");
            presenter = new OtherDevicePresenter(this, mContext, room, type);
            presenter.loadDevices();
        } else {
            List<Device> devices = (List<Device>) intent.getSerializableExtra("devices");
            presenter = new OtherDevicePresenter(this, mContext, devices, type);
            presenter.loadDevices();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs straight after onCreate, so the list built by loadDevices is rebuilt once more
        // before it is shown; coming back from another screen runs onRestart and then this,
        // refreshing twice.
        presenter.refreshDevices();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        presenter.refreshDevices();
    }

    /**
     * 设置adapter
     */
    @Override
    public void setupAdapter() {
        // Runs from inside presenter.loadDevices after the presenter has its list, so the adapter
        // and the item click listener are both bound to the presenter.
        adapter = new OtherDeviceAdapter(presenter);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(presenter);
    }

    /**
     * 刷新界面
     * Refresh list.
     */
    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
        // Any refresh that leaves the presenter with no rows at all closes this screen.
        if (presenter.getDevices().isEmpty()) {
            finish();
        }
    }

    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        if (event != null) {
            if (CollectionUtil.isNotEmpty(event.tableNames)) {
                // Only events naming the device table reload the list; events for other tables are
                // ignored.
                if (event.tableNames.contains("device")) {
                    presenter.refreshDevices();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because presenter is only set once initPresenter has run; unregisterListener
        // removes the OoReport listener that loadDevices added.
        if (presenter != null) {
            presenter.unregisterListener();
        }
    }
}
