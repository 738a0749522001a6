package com.zenlavex.homemate.device.manage.add;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * First page of adding a device ("deviceTypeName", "productType" extras): how to get the device
 * ready, then Next starts the configuration, which the subclass of the device's kind does.
 */
public class ZigBeeDeviceAddActivity extends BaseActivity {
    protected String deviceTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zigbee_device_add);
        deviceTypeName = getIntent().getStringExtra("deviceTypeName");
        ((TextView) findViewById(R.id.tv_device_type_name)).setText(deviceTypeName);
        findViewById(R.id.nextButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.nextButton) {
            startConfig();
        }
    }

    protected void startConfig() {
    }
}
