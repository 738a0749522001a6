/*
 * Opens the brand selection screen for whichever device-type button was tapped, passing the
 * current device along.
 */
package com.zenlavex.homemate.device.magiccube.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.device.control.BaseControlActivity;
import com.zenlavex.homemate.util.RemoteTypeUtil;

/**
 * 添加遥控设备
 */
public class RemoteAddActivity extends BaseControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_one_device_add);
        isShouldFinish = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The id of the clicked view selects the device type, and RemoteTypeUtil builds the
        // matching intent.
        Intent intent = RemoteTypeUtil.getDeviceBrandListIntent(id, this, device);
        intent.putExtra("device", device);
        startActivity(intent);
    }
}
