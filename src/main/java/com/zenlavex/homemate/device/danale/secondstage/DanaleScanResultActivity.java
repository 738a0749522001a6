/*
 * Turns the scanned camera type into a device scheme, shows the model name for it, and forwards to
 * the Wi-Fi or wired pairing page with the scheme added. onCreate fixes the scheme once. onClick
 * copies the incoming intent so every extra it carried travels on, then adds the scheme.
 */
package com.zenlavex.homemate.device.danale.secondstage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.device.danale.CameraModelUtils;
import com.zenlavex.homemate.device.danale.DanaleMatchActivity;
import com.zenlavex.homemate.device.danale.DanaleWiredActivity;

/**
 * The camera type chosen (extra "danale_qrcode_scan_key"): its name, and the two ways to connect
 * it, by Wi-Fi or by cable. The chosen type goes on as "add_device_scheme".
 */
public class DanaleScanResultActivity extends BaseActivity {
    private String addDeviceScheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danale_scan_result);
        String type = getIntent().getStringExtra("danale_qrcode_scan_key");
        // Calling equals on the constant keeps a null type from throwing. Any other value,
        // including a missing one, falls through to the last scheme.
        if ("danale_qrcode_scan_cradle_value".equals(type)) {
            addDeviceScheme = "camera/yuntai";
        } else if ("danale_qrcode_scan_sc30pt_value".equals(type)) {
            addDeviceScheme = "camera/sc30pt";
        } else {
            addDeviceScheme = "camera/xiaoou";
        }
        ((TextView) findViewById(R.id.tv_camera_type)).setText(CameraModelUtils.getCameraName(this, addDeviceScheme));
        findViewById(R.id.btn_wifi_connect).setOnClickListener(this);
        findViewById(R.id.btn_wired_connect).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class handles its own clicks first; only the two connect buttons go any
        // further.
        if (v.getId() != R.id.btn_wifi_connect && v.getId() != R.id.btn_wired_connect) {
            return;
        }
        // Copying the intent keeps the scan's extras, including the type key, for the next page.
        Intent intent = new Intent(getIntent());
        // The Wi-Fi button opens the match page; the wired button opens the wired page.
        intent.setClass(this, v.getId() == R.id.btn_wifi_connect ? DanaleMatchActivity.class : DanaleWiredActivity.class);
        intent.putExtra("add_device_scheme", addDeviceScheme);
        startActivity(intent);
    }
}
