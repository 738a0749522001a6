/*
 * Shows every device stored under one hub's uid, titled with the hub's name and uid, and toasts
 * whether that hub is online. The hub arrives in the "device" extra, which must be present because
 * its fields are read at once. Tapping a row opens the usual screen for that device.
 */
package com.zenlavex.homemate.device.hub;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.model.gateway.GatewayOnlineStatusRequest;
import com.zenlavex.homemate.util.ActivityStateUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.List;
import java.util.Map;

/**
 * 显示已绑定主机下的设备
 */
public class HubAllDeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_all_device_list);
        final Device device = (Device) getIntent().getSerializableExtra("device");
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setCenterTitleText(device.getDeviceName() + "|" + device.getUid());
        // Only the local database is read; the online request below does not change this list.
        List<Device> deviceList = DeviceDao.getInstance().queryDevicesByUidSorted(device.getUid());
        DebugDeviceAdapter deviceAdapter = new DebugDeviceAdapter(deviceList);
        ListView listView = (ListView) findViewById(R.id.lv_device_list);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(this);

        // The status reply is used only for the toast; a non-zero result code or an empty map
        // shows nothing.
        new GatewayOnlineStatusRequest() {
            @Override
            protected void onOnlineStatusResult(int resultCode, Map<String, Integer> statusMap) {
                super.onOnlineStatusResult(resultCode, statusMap);
                stopProcessResult();
                if (resultCode == 0 && CollectionUtil.isNotEmpty(statusMap)) {
                    // statusMap may hold no entry for this hub's uid. A value of
                    // 1 means online, and any other value or no entry means offline.
                    Integer onlineStatus = statusMap.get(device.getUid());
                    ToastUtil.showToast(onlineStatus != null && onlineStatus == 1 ? "主机在线" : "主机离线");
                }
            }
        }.requestOnlineStatus(familyId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The device comes from the row view's tag_device tag rather than from position, so every
        // row the adapter returns must carry that tag.
        Device itemDevice = (Device) view.getTag(R.id.tag_device);
        ToastUtil.showToast(itemDevice.toString());
        DebugLog.getCommAlt().debug(itemDevice);
        ActivityStateUtil.openDeviceActivity(mContext, itemDevice);
    }
}
