/*
 * Shows a device's name, uid and model, and its hub's versions when a gateway is passed. Tapping
 * the name row opens DeviceNameActivity; when that screen returns the renamed device, the held
 * device and its name view are replaced.
 */
package com.zenlavex.homemate.device.manage.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.common.BaseActivity;

/**
 * A device's details ("device", and its hub's "gateway" when there is one): name, uid, model and the
 * hub's versions. The name can be changed (DeviceNameActivity).
 */
public class DeviceInfoActivity extends BaseActivity {
    /**
     * Marks the rename request so that onActivityResult can tell its result from others.
     */
    private static final int REQUEST_NAME = 1;

    private Device device;
    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        device = (Device) getIntent().getSerializableExtra("device");
        Gateway gateway = (Gateway) getIntent().getSerializableExtra("gateway");
        nameView = (TextView) findViewById(R.id.tv_device_name);
        // The row listens even without a device, but onClick ignores the tap in that case.
        findViewById(R.id.rl_device_name).setOnClickListener(this);
        if (device != null) {
            nameView.setText(device.getDeviceName());
            ((TextView) findViewById(R.id.tv_device_uid)).setText(device.getUid());
            ((TextView) findViewById(R.id.tv_device_model)).setText(device.getModel());
        }
        // With no gateway extra, the version views keep the layout's text.
        if (gateway != null) {
            ((TextView) findViewById(R.id.tv_software_version)).setText(gateway.getSoftwareVersion());
            ((TextView) findViewById(R.id.tv_hardware_version)).setText(gateway.getHardwareVersion());
            ((TextView) findViewById(R.id.tv_system_version)).setText(gateway.getSystemVersion());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Without a device there is nothing to rename, so the tap does nothing.
        if (v.getId() == R.id.rl_device_name && device != null) {
            Intent intent = new Intent(this, DeviceNameActivity.class);
            intent.putExtra("device", device);
            startActivityForResult(intent, REQUEST_NAME);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and a "device" extra are checked; a return with no data, such as
        // the back key, leaves the name as it was.
        if (requestCode == REQUEST_NAME && data != null && data.hasExtra("device")) {
            // The returned copy replaces the held one, so a second rename starts from the new
            // name.
            device = (Device) data.getSerializableExtra("device");
            nameView.setText(device.getDeviceName());
        }
    }
}
