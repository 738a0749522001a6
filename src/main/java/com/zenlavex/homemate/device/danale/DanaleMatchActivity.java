package com.zenlavex.homemate.device.danale;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.danale.video.sdk.device.entity.AirLink;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.WifiUtil;

/**
 * Wi-Fi set-up of a camera: the Wi-Fi the phone is on and its password, sent to the camera (AirLink)
 * and handed to ScanAndLinkDanaleCameraActivity ("ssid_key", "password_key"), which finds and adds it.
 */
public class DanaleMatchActivity extends BaseActivity {
    private TextView ssidView;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danale_match);
        ssidView = (TextView) findViewById(R.id.tv_wifi_name);
        passwordEditText = (EditText) findViewById(R.id.et_wifi_password);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ssidView.setText(WifiUtil.getSsid(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.btn_next) {
            return;
        }
        String ssid = ssidView.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.showToastResId(R.string.ap_config_ssid_empty);
            return;
        }
        // the camera hears the network by sound/light while the next page looks for it (and stops it)
        AirLink.start(this, ssid, passwordEditText.getText().toString());
        Intent intent = new Intent(this, ScanAndLinkDanaleCameraActivity.class);
        intent.putExtra("ssid_key", ssid);
        intent.putExtra("password_key", passwordEditText.getText().toString());
        intent.putExtra("danale_camera_deviceid_key", getIntent().getStringExtra("danale_camera_deviceid_key"));
        startActivity(intent);
    }
}
