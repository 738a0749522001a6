package com.zenlavex.homemate.device.danale;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.danale.video.sdk.platform.entity.DeviceAddState;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;

import java.util.List;

/**
 * The cameras found that could not be added ("cannot_add_device_list") with their state; one that
 * is not added yet can be tried again, which runs the add of that camera once more.
 */
public class DanaleAddDeviceFailActivity extends BaseActivity implements AddFailDeviceAdapter.DeviceAddListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danale_add_device_fail);
        @SuppressWarnings("unchecked")
        List<DeviceAddState> states = (List<DeviceAddState>) getIntent().getSerializableExtra("cannot_add_device_list");
        ((ListView) findViewById(R.id.lv_fail_devices)).setAdapter(new AddFailDeviceAdapter(this, states, this));
    }

    @Override
    public void onAddClick(String deviceId) {
        Intent intent = new Intent(this, ScanAndLinkDanaleCameraActivity.class);
        intent.putExtra("ssid_key", "");
        intent.putExtra("password_key", "");
        intent.putExtra("danale_camera_deviceid_key", deviceId);
        startActivity(intent);
        finish();
    }
}
