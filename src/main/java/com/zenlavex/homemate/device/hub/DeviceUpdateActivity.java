/*
 * Lists devices that have a newer firmware version. The list comes from the versionKey extra sent
 * by the device manager screen. When that is null or empty and the family has devices, the shared
 * HubVersionManager is asked to check, and onVersionInfos later fills the list. A family with no
 * devices in any room gets the empty-device picture instead, and no check is made. The listener is
 * added in onCreate and removed in onDestroy, where the adapter is released.
 */
package com.zenlavex.homemate.device.hub;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.model.device.queryDeviceVersion.DeviceNewVersionInfo;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备升级
 */
public class DeviceUpdateActivity extends BaseActivity implements HubVersionManager.VersionListener {
    private ListView listView;
    private TextView emptyText;
    private RelativeLayout checkLayout;
    private UpgradeListAdapter adapter;
    private HubVersionManager updateManager;
    /**
     * Starts as an empty list so the emptiness checks work when no extra was passed; replaced by
     * the extra or by onVersionInfos.
     */
    private List<DeviceNewVersionInfo> versionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_update);
        listView = (ListView) findViewById(R.id.listView);
        emptyText = (TextView) findViewById(R.id.tvIcon);
        checkLayout = (RelativeLayout) findViewById(R.id.rlCheck);
        updateManager = HubVersionManager.getInstance();
        updateManager.addListener(this);
        Serializable object = getIntent().getSerializableExtra("versionKey");
        if (object != null) {
            versionList = (List<DeviceNewVersionInfo>) object;
        }
        List<String> roomIds = RoomDao.getInstance().getRoomIdsByFamily(familyId);
        // Devices of every room in the family, used only to decide whether the family has any
        // device at all.
        List<Device> deviceList = RoomFloorHelper.getDevicesOfRooms(familyId, roomIds, null, null, null, false, false);
        if (CollectionUtil.isEmpty(deviceList)) {
            listView.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            Drawable dra = getResources().getDrawable(R.drawable.pic_device);
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
            emptyText.setCompoundDrawables(null, dra, null, null);
            emptyText.setText(R.string.device_empty);
        } else if (CollectionUtil.isNotEmpty(versionList)) {
            listView.setVisibility(View.VISIBLE);
            adapter = new UpgradeListAdapter(this, listView, versionList);
            listView.setAdapter(adapter);
        } else {
            // No list yet: the result arrives through onVersionInfos, which then shows either the
            // list or the up-to-date message.
            updateManager.checkVersions();
        }
    }

    /**
     * An empty list means no device has a newer version, so the up-to-date picture and text
     * replace the list; otherwise a new adapter is built over the received list each time.
     */
    private void refreshVersionList() {
        if (CollectionUtil.isEmpty(versionList)) {
            listView.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            Drawable dra = getResources().getDrawable(R.drawable.pic_normal);
            dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
            emptyText.setCompoundDrawables(null, dra, null, null);
            emptyText.setText(R.string.all_device_new_version);
        } else {
            listView.setVisibility(View.VISIBLE);
            adapter = new UpgradeListAdapter(this, listView, versionList);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 2 is forwarded, and only once an adapter exists.
            case 2:
                DebugLog.getDevLog().info("从蓝牙门锁连接页面返回");
                if (adapter != null) {
                    adapter.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateManager.removeListener(this);
        if (adapter != null) {
            // Both adapter cleanup calls run only if a list was ever shown.
            adapter.release();
            adapter.removePendingMessages();
        }
    }

    @Override
    public void onVersionError(int errorCode) {
        ToastUtil.showErrorCode(errorCode);
    }

    @Override
    public void onVersionCountChanged(int updatingCount) {

    }

    @Override
    public void onVersionInfos(List<DeviceNewVersionInfo> versionInfos) {
        versionList = versionInfos;
        refreshVersionList();
    }
}
