/*
 * Home screen of an IR hub device. It shows the hub's name and how many devices are grouped under
 * it, and offers entries to add a remote or open the list of added ones. initViews binds the views
 * and, for a family admin, fills in a missing gateway country code from the default. onResume
 * recounts the devices each time, onNewIntent swaps in a newly passed device before that recount,
 * and onClick routes the two entries.
 */
package com.zenlavex.homemate.device.magiccube;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.device.magiccube.add.RemoteAddActivity;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.io.Serializable;

public class MagicCubeActivity extends BaseControlActivity {

    private NavigationBar navigationBar;
    //已添加设备数量
    private TextView deviceAddedNumText;
    //已添加设备数量布局
    private LinearLayout deviceAddedNumLayout;
    //添加设备布局
    private LinearLayout deviceAddLayout;
    private int deviceAddedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allone_control);
        initViews();
    }

    private void initViews() {
        // Flags inherited from BaseControlActivity, set before anything else uses them.
        needsTitle = false;
        isShouldFinish = true;
        deviceAddedNumLayout = (LinearLayout) findViewById(R.id.ll_device_added_num);
        deviceAddLayout = (LinearLayout) findViewById(R.id.deviceAdd);
        deviceAddedNumText = (TextView) findViewById(R.id.deviceAddedNum);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        // An empty uid is used when no device was passed, and the country code is then looked up
        // under it.
        String deviceUid = "";
        if (device != null) {
            deviceUid = device.getUid();
        }
        // 网关未设置国家码时,使用默认国家码
        if(FamilyManager.isCurrentFamilyAdmin() && TextUtils.isEmpty(AllOneStore.getGatewayCountryCode(deviceUid)) ){
            String countryCode = AllOneStore.getDefaultCountryCode();
            if(!TextUtils.isEmpty(countryCode)){
                // Syncs the default code together with the country name derived from it.
                AllOneStore.syncCountryCode(deviceUid, AllOneStore.getDefaultCountryCode(), RemoteTypeUtil.getCountryName(countryCode));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (device != null) {
            //查询设备列表
            deviceAddedCount = DeviceDao.getInstance().queryGroupedDevices(device).size();
            deviceAddedNumText.setText("" + deviceAddedCount);
            navigationBar.setCenterTitleText(device.getDeviceName());
            if (deviceAddedNumLayout != null)
                deviceAddedNumLayout.setClickable(deviceAddedCount > 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Serializable deviceSerializable = intent.getSerializableExtra("device");
        // The activity's device fields are replaced only when the extra really is a Device.
        // onResume then runs with the new device.
        if (deviceSerializable != null && deviceSerializable instanceof Device) {
            device = (Device) deviceSerializable;
            deviceId = device.getDeviceId();
            uid = device.getUid();
            deviceName = device.getDeviceName();
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the clicks that are not matched here.
        super.onClick(v);
        switch (v.getId()) {
            //添加设备
            case R.id.deviceAdd:
                Intent intent = new Intent(this, RemoteAddActivity.class);
                // The add screen receives the hub device so new remotes are grouped under it.
                intent.putExtra("device", device);
                startActivity(intent);
                break;
            //已添加设备数量
            case R.id.ll_device_added_num:
                DebugLog.getDefault().info("已添加设备数量：" + deviceAddedCount);
                if (deviceAddedCount > 0) {
                    ActivityJumper.jump(this,
                            RemoteControlListActivity.class, device);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
